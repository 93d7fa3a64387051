/*
 * Writes an error and its throwable to the Android log under one fixed tag.
 */
package com.appsflyer;

import android.util.Log;

public final class AFLogger {
    private static final String TAG = "Attribution";

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
