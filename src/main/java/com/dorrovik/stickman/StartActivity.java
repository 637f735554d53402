/*
 * Launch screen that leads to MainActivity. It goes fullscreen and shows JYSDK's privacy view, and
 * only an accept result of 0 continues. On Android 6+, missing permissions are requested at most
 * once per JYSDK interval, tracked by a timestamp in preferences. Every path ends in the splash
 * ad, whose callback starts MainActivity and finishes this screen, whether permissions were
 * granted or not.
 */
package com.dorrovik.stickman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.game.hcrdmx.R;
import com.jygame.sdk.JYAds;
import com.jygame.sdk.JYSDK;
import com.jygame.sdk.PrivacyListener;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive flags hide the status and navigation bars until the user swipes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        setContentView(R.layout.activity_start);
        JYSDK.showPrivacyView(this, new PrivacyListener() {
            @Override
            public void onAccept(int result) {
                // Any other result leaves the user on this screen.
                if (result == 0) {
                    goNext();
                }
            }
        });
    }


    private void goNext() {
        // Runtime permission APIs such as checkSelfPermission need API 23, above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (isPermissionsTimeExpire()) {
                checkAndRequestPermission();
                return;
            }
        }
        showSplash();
    }

    private void showSplash() {
        JYAds.showSplash(this, this::startGame);
    }

    private void startGame() {
        Log.i("startGame", "startGame");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private String[] permissions;

    private final static String SP_PERMISSION_TIME = "permissionTime";

    /**
     * The stored time defaults to 0, so the first check expires for any interval up to now. With
     * an interval of 60000 and a stored time 30000 ms ago, it returns false and permissions are
     * skipped. On expiry, the current time is saved before returning true.
     */
    private boolean isPermissionsTimeExpire() {
        SharedPreferences preferences = getSharedPreferences(Constants.PERSISTENCE_NAME, Context.MODE_PRIVATE);
        long permissionTime = preferences.getLong(SP_PERMISSION_TIME, 0);
        long permissionTimeInterval = JYSDK.getPermissionTimeInterval();
        long now = System.currentTimeMillis();
        if (now - permissionTime < permissionTimeInterval) {
            return false;
        }
        preferences.edit().putLong(SP_PERMISSION_TIME, System.currentTimeMillis()).apply();
        preferences.edit().commit();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so the launch flow cannot be left from here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    /**
     * 询问权限
     **/

    private void showPermissionDialog() {
        // The dialog is non-cancelable, and its only button leads to the permission request.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("游戏需要获取必需权限，如不同意则游戏可能无法正常运行。")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionRequest();
                    }
                })
                .create()
                .show();
    }

    private void permissionRequest() {
        // Request code 1024 is the one onRequestPermissionsResult checks.
        requestPermissions(permissions, 1024);
    }

    /**
     * Keeps only permissions not yet granted. When none are missing, it goes straight to the
     * splash without any dialog.
     */
    private void checkAndRequestPermission() {
        List<String> array = new ArrayList<>();
        for (String p : JYSDK.getPermissions()) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                array.add(p);
            }
        }
        if (array.size() == 0) {
            showSplash();
        } else {
            permissions = new String[array.size()];
            array.toArray(permissions);
            showPermissionDialog();
        }
    }

    /**
     * An empty result array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches reach the splash. A wrong code or any denial only adds the toast.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            showSplash();
        } else {
            Toast.makeText(StartActivity.this, "应用缺少必要的权限！请在应用设置里打开所需要的的权限！", Toast.LENGTH_SHORT).show();
            showSplash();
        }
    }
}
