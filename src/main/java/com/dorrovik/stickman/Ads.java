/*
 * Runs the game's ad flow from static state tied to the MainActivity passed to init. MyApplication
 * registers mSDKListener with JYSDK. Its ad-init callback calls onInitComplete, which schedules a
 * delayed banner, a native ad on every launch after the first, and a self-repeating timer that
 * shows ads once enough time has passed since the last one. Game code picks ads by placement
 * string through showInterstitial. init must run before any callback or show method, because each
 * of them reads mContext.
 */
package com.dorrovik.stickman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jygame.sdk.JYAds;
import com.jygame.sdk.JYSDK;
import com.jygame.sdk.SDKListener;

public class Ads {
    private static final String TAGLOG = "crazyAds";
    /**
     * Set only by init. Login, preferences and checkNet all read it, so before init they would see
     * null.
     */
    private static MainActivity mContext;

    /**
     * Passed to JYSDK.onAppCreate at application start. Once JYSDK reports init complete, login is
     * posted to the main looper 1000 ms later, using the activity that init stored.
     */
    public static SDKListener mSDKListener = new SDKListener() {
        @Override
        public void onInitComplete() {
            // 延迟一秒后登陆
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                JYSDK.login(mContext);
            },1000);
        }

        @Override
        public void onAdInitComplete() {
            Log.i(TAGLOG, "onAdInitComplete");
            JYSDK.setAdsInterval(26000);
            JYSDK.setPauseAdsInterval(12000);

            JYAds.setBannerLayout(2.4f, -1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    Integer.MIN_VALUE);
            JYAds.setNativeAdPriority(true);
            // Ad scheduling starts only here, after JYSDK reports that ads have finished
            // initialising.
            Ads.onInitComplete();
        }

        @Override
        public void onLoginComplete(String s, String s1, Bundle bundle) {
        }

        @Override
        public void onRewardVideoComplete() {

        }

    };


    public static boolean isInvincible() {
        Log.d(TAGLOG, "isInvincible");
        return JYSDK.isAudit();
    }

    public static void init(MainActivity context) {
        mContext = context;
        checkNet();
    }

    /**
     * Starts the repeating timer (first run after 53000 ms) and posts a banner 4000 ms later. The
     * first-time flag defaults to true when absent, so the very first launch only clears it. Every
     * later launch also gets a native ad after 6000 ms.
     */
    public static void onInitComplete() {
        initInterAds();
        //延迟四秒显示banner
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // JYSDK.isAudit() is checked when the delay ends, not when the task is scheduled.
            if (!JYSDK.isAudit())
                showBanner();
        }, 4000);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PERSISTENCE_NAME, Context.MODE_PRIVATE);
        boolean isFirstTime = sharedPreferences.getBoolean(KEY_FIRSTTIME,true);

        if (isFirstTime) {
            //第一次进游戏
            sharedPreferences.edit().putBoolean(KEY_FIRSTTIME,false).apply();
        } else {
            //不是第一次进游戏
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!JYSDK.isAudit())
                    showNativeAd();
            }, 6000);
        }
    }

    private static void showBanner() {
        if (!JYSDK.isAudit())
            JYAds.showBanner();
    }

    /**
     * Routes by placement. "intervalunlockitem" always goes to rewarded video. When audit is on,
     * only "intervalpausegameclick" can show a native ad, gated by JYSDK.isTimeCanShowAd().
     * Otherwise "interExit" shows only a native ad, hero-dead and loading show banner plus native
     * ad without the time gate, and any other placement needs the time gate.
     */
    public static void showInterstitial(String placement) {
        Log.d(TAGLOG, "showInterstitial, " + placement);
        // checkNet may already have finished the activity, but this method still carries on.
        checkNet();
        if ("intervalunlockitem".equals(placement)) {
            showRewardedVideo();
            return;
        }
        if (JYSDK.isAudit()) {
            if ("intervalpausegameclick".equals(placement)) {
                if (JYSDK.isTimeCanShowAd()) showNativeAd();
            }
        } else if ("interExit".equals(placement)) {
            showNativeAd();
        } else if ("intervalherodeadshow".equals(placement) || "intervalloadingshow".equals(placement)) {
            showBanner();
            showNativeAd();
        } else if (JYSDK.isTimeCanShowAd()) {
            showBanner();
            showNativeAd();
        }
    }

    public static void showNativeAd() {
        JYAds.showNativeAd();
    }// 显示原生广告
    private static void showFullVideoAd() {
        JYAds.showFullScreenVideo();
    }

    public static void showRewardedVideo() {
        Log.d(TAGLOG, "showRewardVideo");
        checkNet();
        if (!JYSDK.isAudit())//审核不显示视频广告。
            JYAds.showRewardVideo();
    }

    public static boolean isRewardReady() {
        return true;
    }

    public static void onPause() {
        // Read by showAdsRunnable so timed ads are skipped while the game is paused.
        isBackground = true;
    }

    public static void onResume() {
        isBackground = false;
        // Nothing is shown unless JYSDK allows an ad on resume and login has completed. The native
        // ad then waits 1000 ms.
        if (!JYSDK.isTimeCanResumeAd()) return;
        if (!JYSDK.isLogin()) return;//未登陆
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!JYSDK.isAudit())
                showNativeAd();//Display native advertising
        }, 1000);
    }

    public static void onDestroy() {

    }


    /**
     * 检测网络
     */
    private static boolean isNetworkConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device is treated as offline.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
    }

    /**
     * When offline, shows a toast on the UI thread, opens wireless settings and finishes
     * MainActivity. It returns nothing, so callers continue either way.
     */
    private static void checkNet() {
        if (!isNetworkConnected(mContext)) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "请打开网络连接！！", Toast.LENGTH_LONG).show();
                }
            });
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            mContext.startActivity(intent);
            mContext.finish();

        }
    }

    public static void exitGame() {
        JYSDK.exitGame(mContext);
        // Routes through the "interExit" placement, so a native ad shows only when audit is off.
        showInterstitial("interExit");
    }

    /**
     * Timer-only overload. showAdTimes grows only when audit is off, and each increment raises the
     * next threshold by 3800 ms.
     */
    private static void showInterstitial() {
        Log.d(TAGLOG, "showInterstitial");
        checkNet();
        if (!JYSDK.isAudit()) {
            showAdTimes++;
            showBanner();
            showNativeAd();//Display native advertising
        }
    }


    private static boolean isBackground = false;
    /**
     * Base gap in milliseconds since JYSDK's last ad time before the timer shows ads.
     */
    private static final double adsRefresh = 50000d;
    private static int showAdTimes = 0;
    private static final Handler showAdshandler = new Handler(Looper.getMainLooper());
    private static final String KEY_FIRSTTIME = "firstTime";

    private static void initInterAds() {
        showAdshandler.postDelayed(showAdsRunnable, 53000);
    }

    /**
     * Reschedules itself every 1000 ms. The threshold is 50000 + showAdTimes × 3800. After two
     * timed shows that gives 57600 ms, so an ad appears only once now minus the last ad time
     * exceeds that. If anything throws before the postDelayed call, the catch only logs and the
     * loop stops.
     */
    private static final Runnable showAdsRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                long lastAdsTime = JYSDK.getLastAdTime();
                long now = System.currentTimeMillis();
                if (!isBackground) {//游戏切出不显示
                    if (now - lastAdsTime > (adsRefresh + showAdTimes * 3800L))
                        showInterstitial();
                }
                showAdshandler.postDelayed(showAdsRunnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
