/*
 * Stand-in for an outside ad SDK, which is not rebuilt here: both calls do nothing.
 */
package com.firebase.server;

import android.content.Context;

public class AdSdk {
    public static void initSdk(Context context) {
    }

    public static void dismissFloat(Context context) {
    }
}
