/*
 * Sends debug and error messages to Android's log under one shared tag.
 */
package com.talmetro.videocutter.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "VideoCutter";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
