/* Plain stand-in for the JY game SDK's privacy callback; the real SDK is served by no registry. */
package com.jygame.sdk;

public interface PrivacyListener {
    /** 0: the user accepted; anything else: refused. */
    void onAccept(int result);
}
