/*
 * Runs the app's start under Robolectric: StartActivity shows the privacy dialog and then a
 * permission dialog, and both are accepted. The system request is answered with both permissions
 * granted. After the 2 s splash wait, MainActivity must start and StartActivity must finish, and
 * then the game screen runs for 60 s of looper time. The static helpers are shared with GameTest
 * and StartActivityTest. setDeviceClock comes first, click needs a dialog on screen, and
 * assertStartsGame must follow the last dialog.
 */
package com.dorrovik.stickman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The start: the app from its launcher into the game, with its log printed. */
@RunWith(RobolectricTestRunner.class)
public class AppRunTest {
    @Test
    public void startsThroughPrivacyPermissionsAndSplashIntoTheGame() {
        // The application is created before the test body runs, so its log lines are already
        // buffered and are printed here; setting the stream next prints every later line as it is
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println(item.tag + ": " + item.msg);
        ShadowLog.stream = System.out;
        setDeviceClock();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        click(AlertDialog.BUTTON_POSITIVE); // privacy: accept
        click(AlertDialog.BUTTON_POSITIVE); // permission dialog: confirm
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        // Robolectric only records a permission request, so the grant and the callback are done by
        // hand, with one result for each of the two permissions JYSDK.getPermissions lists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent game = assertStartsGame(start);

        Robolectric.buildActivity(MainActivity.class, game).setup();
        // 60 s covers the 1000 ms login, the 4000 ms banner and the first timed ads at 53000 ms
        // that GameTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** Robolectric's clock starts near 0; a device's reads the date. */
    static void setDeviceClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    static void click(int button) {
        // Needs a dialog on screen, since the latest dialog is read without a null check; idling
        // afterwards runs what the click posted, such as the next dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the splash call back, then checks that MainActivity started and StartActivity finished. */
    static Intent assertStartsGame(StartActivity start) {
        // 2 s is JYAds' splash delay; a shorter wait leaves no started intent to read, and
        // getNextStartedActivity also takes the intent off Robolectric's queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return game;
    }
}
