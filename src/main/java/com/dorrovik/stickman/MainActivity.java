/*
 * Hosts the Unity player and forwards lifecycle events to Ads, JYSDK and Umeng analytics. onCreate
 * starts analytics, hands this activity to Ads, then notifies JYSDK. Pause and resume toggle Ads'
 * background flag, which drives timed ads. The back key runs the ad exit flow instead of closing
 * the activity.
 */
package com.dorrovik.stickman;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.jygame.sdk.JYSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private SharedPreferences sharedPreferences;
    private static final String TAG = "crazyMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnalytics();
        // Runs before JYSDK.onActivityCreate, so Ads already holds this activity when JYSDK learns
        // of it.
        Ads.init(this);
        JYSDK.onActivityCreate(this);
    }

    private void initAnalytics(){
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets Ads' background flag, so the repeating ad timer skips showing while paused.
        Ads.onPause();
        JYSDK.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Ads.onResume();
        JYSDK.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Ads and JYSDK are released before the Unity player's own teardown in super.onDestroy.
        Ads.onDestroy();
        JYSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to Ads.exitGame. The other branch also consumes Home and any
        // key the superclass handles.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Ads.exitGame();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
