/*
 * Sets up the application process. It registers Ads' SDK listener with JYSDK at app creation and
 * installs an extra dex path in attachBaseContext. On Android 9+, any process whose name differs
 * from the package gets its own WebView data directory suffix, so it does not share the main
 * process's WebView data.
 */
package com.dorrovik.stickman;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.multidex2.MultiDex;
import android.webkit.WebView;

import com.jygame.sdk.JYSDK;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here means JYSDK callbacks can arrive before MainActivity exists.
        JYSDK.onAppCreate(this,Ads.mSDKListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install2(this, new String[]{ "bin/Data/Resources/game_extra" });
    }

    /**
     * Finds the running process whose pid matches this one. Returns null for a null context or
     * when no process matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
