/*
 * Logs under one tag at debug level. p logs whatever the debug flag says, and that flag only
 * mirrors the build type.
 */
package com.alnenor.droid.util;

import android.util.Log;

import com.rentaren.seeeasternwashington.BuildConfig;

/**
 * The app's log.
 */
public final class L {
    public static final boolean debug = BuildConfig.DEBUG;

    private static final String TAG = "droid";

    private L() {
    }

    public static void p(String message) {
        Log.d(TAG, message);
    }
}
