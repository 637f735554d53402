/*
 * Plain stand-in for the JY game SDK's ads, which no registry serves: no ad network is asked and
 * no ad is drawn; each ad logs one line with tag JYAds naming its kind.
 */
package com.jygame.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class JYAds {
    private static final String TAG = "JYAds";
    private static final long SPLASH_MILLIS = 2000;

    /** Nothing reads the banner's layout here: no ad is drawn. */
    public static void setBannerLayout(float scale, int width, int gravity, int x, int y) {
    }

    /** Nothing reads the native ad's priority here: no ad is drawn. */
    public static void setNativeAdPriority(boolean priority) {
    }

    public static void showBanner() {
        Log.i(TAG, "banner");
    }

    public static void showNativeAd() {
        showFullScreen("native");
    }

    public static void showFullScreenVideo() {
        showFullScreen("fullscreen");
    }

    public static void showRewardVideo() {
        showFullScreen("reward");
        JYSDK.listener.onRewardVideoComplete();
    }

    private static void showFullScreen(String kind) {
        Log.i(TAG, kind);
        JYSDK.lastAdTime = System.currentTimeMillis();
    }

    /** No splash ad: the callback runs on the main looper once the splash time is over. */
    public static void showSplash(Activity activity, Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, SPLASH_MILLIS);
    }
}
