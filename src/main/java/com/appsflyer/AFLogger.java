package com.appsflyer;

import android.util.Log;

public final class AFLogger {
    private static final String values = "Attribution";

    public static void AFKeystoreWrapper(String str, Throwable th) {
        Log.e(values, str, th);
    }
}
