package com.valnonor.sdk.util;

import android.util.Log;

/**
 * The SDK's log output.
 */
public class Logger {
    private static final String TAG = "valnonor";

    public static void msg(String msg) {
        // String.valueOf, because a null message (e.getLocalizedMessage()) is not accepted by Log.
        Log.i(TAG, String.valueOf(msg));
    }
}
