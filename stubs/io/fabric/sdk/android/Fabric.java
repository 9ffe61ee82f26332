/*
 * Stand-in for Fabric (io.fabric, not served by any registry here): a crash and usage reporting
 * service that is not rebuilt. with() only notes the kits in the Android log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
