/* Plain stand-in for the JY game SDK's listener; the real SDK is served by no registry. */
package com.jygame.sdk;

import android.os.Bundle;

public interface SDKListener {
    void onInitComplete();

    void onAdInitComplete();

    void onLoginComplete(String userId, String token, Bundle extras);

    void onRewardVideoComplete();
}
