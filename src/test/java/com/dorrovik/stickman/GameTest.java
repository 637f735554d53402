/*
 * Checks MainActivity and the Ads class against JYSDK and JYAds, which log one line tagged JYAds
 * per ad, so ads() gives every ad shown so far by kind and in order. Static fields of JYSDK and
 * Ads outlive a test, so setUp resets them before each one. startGame records the looper uptime of
 * each game screen start, and idleUntil advances the main looper to a time counted from the latest
 * start. Each wait therefore reads as milliseconds after start: login at 1000, banner at 4000,
 * timed ads from 53000.
 */
package com.dorrovik.stickman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.jygame.sdk.JYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The app start, the game screen and the ad rules, with the SDK stand-in logging each ad. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Before
    public void setUp() {
        AppRunTest.setDeviceClock();
        // The SDK's and Ads' static state outlives a test in Robolectric's sandbox.
        JYSDK.audit = false;
        // 0 means no full-screen ad yet; with the wall clock at the date, JYSDK's interval checks
        // then pass at once.
        ReflectionHelpers.setStaticField(JYSDK.class, "lastAdTime", 0L);
        ReflectionHelpers.setStaticField(JYSDK.class, "login", false);
        ReflectionHelpers.setStaticField(Ads.class, "showAdTimes", 0);
    }

    /**
     * Overwritten by every startGame, so after a second start idleUntil counts from that one.
     */
    private static long started;

    private static ActivityController<MainActivity> startGame() {
        started = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper up to the given time after the last game screen start. */
    private static void idleUntil(long millis) {
        // Tasks due exactly at the target also run: with a start at uptime 500, idleUntil(1000)
        // called at 500 idles 1000 ms to 1500, and a task due 1000 ms after start runs, which the
        // 999/1000 steps below rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + millis - SystemClock.uptimeMillis()));
    }

    /** The ads shown so far, by kind. */
    private static List<String> ads() {
        return ShadowLog.getLogsForTag("JYAds").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static long natives() {
        return ads().stream().filter("native"::equals).count();
    }

    @Test
    public void appStartInstallsTheExtraDexAndRegistersTheAdListener() {
        // The application's create runs before each test, and MultiDex.install2 logs every path it
        // is given, so a matching line shows the extra dex path was passed.
        assertTrue(ShadowLog.getLogsForTag("MultiDex").stream()
                .anyMatch(item -> item.msg.endsWith("bin/Data/Resources/game_extra")));
        // JYSDK.onAppCreate keeps the listener it is handed in this field.
        assertSame(Ads.mSDKListener, ReflectionHelpers.getStaticField(JYSDK.class, "listener"));
    }

    @Test
    public void webViewDataDirectoryGetsASuffixOnlyOutsideTheMainProcess() throws Exception {
        Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
        assertNull(ReflectionHelpers.callStaticMethod(webViewFactory, "getDataDirectorySuffix"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Makes the ActivityManager list one process with this pid under a name with a :web part;
        // onCreate then runs again so the application reads that list, and the suffix expected is
        // the whole process name.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.game.hcrdmx:web", Process.myPid(), null)));
        app.onCreate();
        assertEquals("com.game.hcrdmx:web", ReflectionHelpers.callStaticMethod(webViewFactory, "getDataDirectorySuffix"));
    }

    @Test
    public void gameScreenStartInitsTheSdkAndAds() {
        assertFalse(startGame().get().isFinishing());
        // JYSDK.onActivityCreate calls onAdInitComplete once per activity create, and exactly one
        // matching crazyAds line is expected.
        assertEquals(1, ShadowLog.getLogsForTag("crazyAds").stream().filter(item -> item.msg.equals("onAdInitComplete")).count());
        idleUntil(4000);
        assertTrue(JYSDK.isLogin());
        assertEquals(List.of("banner"), ads());
    }

    @Test
    public void gameScreenStartTimesLoginBannerAndTheLaterLaunchNativeAd() {
        startGame();
        // Login comes exactly 1000 ms after start and the banner exactly 4000 ms after, so each is
        // checked one millisecond before and at its time.
        idleUntil(999);
        assertFalse(JYSDK.isLogin());
        idleUntil(1000);
        assertTrue(JYSDK.isLogin());
        idleUntil(3999);
        assertEquals(List.of(), ads());
        idleUntil(4000);
        assertEquals(List.of("banner"), ads());
        // The key is read with a default of true, so false means the start has written it by 4000
        // ms; the native ad on start is only for launches after this one.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PERSISTENCE_NAME,
                Context.MODE_PRIVATE).getBoolean("firstTime", true));
        idleUntil(8000);
        assertEquals(0, natives()); // first launch

        ReflectionHelpers.setStaticField(JYSDK.class, "login", false); // a later launch: a new process
        startGame();
        idleUntil(5999);
        assertEquals(0, natives());
        idleUntil(6000);
        assertEquals(1, natives());
    }

    @Test
    public void gameScreenStartShowsNoAdsUnderAudit() {
        // Both starts run before any idling, and neither shows an ad by 7000 ms, not even the 4000
        // ms banner.
        JYSDK.audit = true;
        startGame();
        startGame();
        idleUntil(7000);
        assertEquals(List.of(), ads());
    }

    @Test
    public void timedLoopShowsBannerAndNativeAd() {
        startGame();
        // Between the start banner and 53000 ms no ad is shown; the first timed round then adds a
        // banner and a native ad together.
        idleUntil(52999);
        assertEquals(List.of("banner"), ads());
        idleUntil(53000);
        assertEquals(List.of("banner", "banner", "native"), ads());
    }

    @Test
    public void timedLoopWaitsForTheGrowingThresholdAndNotWhilePaused() {
        ActivityController<MainActivity> game = startGame();
        idleUntil(10000);
        Ads.showNativeAd();
        idleUntil(60000); // checks from 53 s on: 50000 ms since the last ad is not more than 50000
        assertEquals(1, natives());
        // At 61000 ms, 51000 ms have passed since the ad at 10000, more than 50000, so the loop
        // shows one.
        idleUntil(61000);
        assertEquals(2, natives());
        idleUntil(114000); // one timed ad: 53000 ms is not more than 53800
        assertEquals(2, natives());
        // At 115000 ms, 54000 ms have passed since the timed ad at 61000, more than the grown
        // 53800.
        idleUntil(115000);
        assertEquals(3, natives());
        // While paused the loop shows nothing for 125000 ms, though that is past every threshold
        // above.
        game.pause();
        idleUntil(240000);
        assertEquals(3, natives());
    }

    @Test
    public void resumeShowsANativeAdOneSecondLater() {
        ActivityController<MainActivity> game = startGame();
        // Login runs at 1000 ms, before this pause and resume, and no ad has been shown yet, so
        // the resume ad is allowed and comes 1000 ms later.
        idleUntil(1000);
        game.pause().resume();
        idleUntil(1999);
        assertEquals(0, natives());
        idleUntil(2000);
        assertEquals(1, natives());
    }

    @Test
    public void resumeAdNeedsTheResumeTimerALoginAndNoAudit() {
        ActivityController<MainActivity> game = startGame(); // resumed before the login
        idleUntil(1000);
        // The resume during setup came before the login, so no ad followed it.
        assertEquals(0, natives());
        Ads.showNativeAd();
        game.pause().resume(); // one ad just now, under the 12000 ms pause interval
        idleUntil(13000);
        // The resume check is not retried: 12000 ms after that ad, still nothing has been shown.
        assertEquals(1, natives());
        JYSDK.audit = true;
        // This resume is at 13000 ms, 12000 ms after the ad at 1000, which meets
        // JYSDK.isTimeCanResumeAd (at least the pause interval), so only audit keeps an ad away by
        // 15000.
        game.pause().resume();
        idleUntil(15000);
        assertEquals(1, natives());
    }

    @Test
    public void gameScriptsCallTheAds() {
        startGame();
        // No idling here, so the start's 4000 ms banner has not run: the first banner and native
        // come from this call, and the reward and last native from the next two.
        Ads.showInterstitial("intervalherodeadshow");
        Ads.showRewardedVideo();
        Ads.showNativeAd();
        assertEquals(List.of("banner", "native", "reward", "native"), ads());
        assertTrue(Ads.isRewardReady());
        assertFalse(Ads.isInvincible());
        JYSDK.audit = true;
        assertTrue(Ads.isInvincible());
    }

    @Test
    public void showInterstitialRoutesByKey() {
        startGame();
        Ads.showInterstitial("intervalunlockitem"); // reward
        Ads.showInterstitial("interExit"); // native
        Ads.showInterstitial("intervalloadingshow"); // banner, native
        Ads.showInterstitial("intervalstart"); // nothing: an ad was just shown
        idleUntil(27000); // the 4 s banner
        Ads.showInterstitial("intervalstart"); // banner, native
        assertEquals(List.of("reward", "native", "banner", "native", "banner", "banner", "native"), ads());

        // With audit on, the reward and exit keys add nothing, and intervalstart adds nothing even
        // after the wait; only intervalpausegameclick still shows a native ad.
        JYSDK.audit = true;
        Ads.showInterstitial("intervalunlockitem");
        Ads.showInterstitial("interExit");
        Ads.showInterstitial("intervalpausegameclick"); // nothing: an ad was just shown
        // The timed loop's 53000 ms check has passed by now without adding an ad.
        idleUntil(54000);
        Ads.showInterstitial("intervalstart");
        Ads.showInterstitial("intervalpausegameclick"); // native
        assertEquals(List.of("reward", "native", "banner", "native", "banner", "banner", "native", "native"), ads());
    }

    @Test
    public void backKeyHandsExitToTheSdkAndShowsTheExitAd() {
        MainActivity game = startGame().get();
        // The back key is consumed: the exit native ad shows at once, and JYSDK.exitGame's dialog
        // finishes the activity only on its positive button.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("native"), ads());
        assertFalse(game.isFinishing());
        AppRunTest.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void offlineShowsAToastOpensWirelessSettingsAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity game = startGame().get();
        assertEquals("请打开网络连接！！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isFinishing());
        // The first settings intent was already taken off the queue, so this one comes from the
        // reward call itself.
        Ads.showRewardedVideo();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }
}
