/*
 * Writes info, debug and error lines to the Android log under the tag "mlfbase".
 */
package de.rennemex.mlfbase.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "mlfbase";

    public static void Log(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void LogDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void LogError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
