/* Plain stand-in for the extra dex loader: the JVM loads no dex, so each path is only logged. */
package android.support.multidex2;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    public static void install2(Context context, String[] paths) {
        for (String path : paths) {
            Log.i("MultiDex", "no dex to load on the JVM: " + path);
        }
    }
}
