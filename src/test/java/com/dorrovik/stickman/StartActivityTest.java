/*
 * Checks StartActivity's choices. Refusing the privacy dialog from JYSDK.showPrivacyView keeps the
 * app on the start screen. After accepting, the permission prompt appears only when a permission
 * is missing and none was made within JYSDK.getPermissionTimeInterval of wall clock, and a denial
 * still leads into the game after the 2 s splash. setUp puts the wall clock at the date first,
 * since the interval is measured on it.
 */
package com.dorrovik.stickman;

import static com.dorrovik.stickman.AppRunTest.assertStartsGame;
import static com.dorrovik.stickman.AppRunTest.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jygame.sdk.JYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() {
        AppRunTest.setDeviceClock();
    }

    @Test
    public void refusingPrivacyStaysOnTheStartScreen() {
        // Both permissions are granted, so a permission prompt cannot be what keeps the game from
        // starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JYSDK.getPermissions());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        // 10 s is well past the 2 s a started game would need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    @Test
    public void permissionsAreAskedAtMostOncePerIntervalAndADenialStillStartsTheGame() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(JYSDK.getPermissions());
        assertStartsGame(acceptPrivacy()); // none missing: no prompt

        // Moves the wall clock on by the whole 48 hour interval, so no earlier prompt time can
        // still hold a prompt back.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + JYSDK.getPermissionTimeInterval());
        app.denyPermissions(JYSDK.getPermissions());
        StartActivity start = acceptPrivacy();
        click(AlertDialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        start.onRequestPermissionsResult(1024, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A toast follows the denial, and the game still starts.
        assertNotNull(ShadowToast.getLatestToast());
        assertStartsGame(start);

        // Permissions are still denied, yet no prompt follows, since one was made less than 48
        // hours before.
        assertStartsGame(acceptPrivacy()); // asked within the interval: no prompt
    }

    private static StartActivity acceptPrivacy() {
        // Returns without idling past the splash, so the caller can answer the permission dialog
        // or wait.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        return start;
    }
}
