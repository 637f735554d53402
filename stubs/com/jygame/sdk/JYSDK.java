/*
 * Plain stand-in for the JY game SDK (privacy view, sign-in, ad timers), which no registry serves.
 * It keeps the SDK's state locally: the sign-in is a local guest, and no server is asked.
 */
package com.jygame.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

public final class JYSDK {
    /** The SDK's store-review switch. */
    public static boolean audit = false;
    static SDKListener listener;
    static long lastAdTime = 0;
    private static long adsInterval, pauseAdsInterval;
    private static boolean login;

    public static void onAppCreate(Application application, SDKListener sdkListener) {
        listener = sdkListener;
    }

    /** The SDK's init ends at once here. */
    public static void onActivityCreate(Activity activity) {
        listener.onInitComplete();
        listener.onAdInitComplete();
    }

    public static void login(Activity activity) {
        login = true;
        listener.onLoginComplete("guest", "", new Bundle());
    }

    public static boolean isLogin() {
        return login;
    }

    public static boolean isAudit() {
        return audit;
    }

    public static void setAdsInterval(long interval) {
        adsInterval = interval;
    }

    public static void setPauseAdsInterval(long interval) {
        pauseAdsInterval = interval;
    }

    /** When the last full-screen ad was shown, 0 before any. */
    public static long getLastAdTime() {
        return lastAdTime;
    }

    public static boolean isTimeCanShowAd() {
        return System.currentTimeMillis() - lastAdTime >= adsInterval;
    }

    public static boolean isTimeCanResumeAd() {
        return System.currentTimeMillis() - lastAdTime >= pauseAdsInterval;
    }

    public static void showPrivacyView(Activity activity, PrivacyListener privacyListener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("Privacy policy and user agreement")
                .setPositiveButton("Accept", (dialog, which) -> privacyListener.onAccept(0))
                .setNegativeButton("Refuse", (dialog, which) -> privacyListener.onAccept(1))
                .show();
    }

    public static void exitGame(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** 48 hours. */
    public static long getPermissionTimeInterval() {
        return 48 * 60 * 60 * 1000L;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
