/*
 * Stand-in for Fabric's SDK, which no registry serves: it lets MyApplication's crash-reporting
 * start-up run here. It reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Unlike Fabric, which sets up the kits it is given, this stub ignores both arguments.
     */
    public static void with(Context context, Object... kits) {
    }
}
