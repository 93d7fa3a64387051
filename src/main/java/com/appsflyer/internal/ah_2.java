package com.appsflyer.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Attribution core: started with the app's context, it sends the app's package name once to the
 * attribution server whose address its caller gives.
 */
public final class ah_2 {
    private final ExecutorService AFKeystoreWrapper = Executors.newSingleThreadExecutor();
    private final String AFInAppEventType;
    private Context values;

    public ah_2(String serverUrl) {
        this.AFInAppEventType = serverUrl;
    }

    /** Stores the context and runs the start on the background thread; the future ends with it. */
    public final Future<?> start(Context context) {
        this.values = context;
        return new ah_2$3(this).valueOf();
    }

    static SharedPreferences valueOf(Context context) {
        return context == null ? null : context.getSharedPreferences("attribution-data", Context.MODE_PRIVATE);
    }

    private static boolean AFInAppEventType(g_2 g_2, SharedPreferences sharedPreferences) {
        return g_2.AFInAppEventType != null && !sharedPreferences.getBoolean("sentSuccessfully", false);
    }

    private void values(g_2 g_2) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.AFInAppEventType).openConnection();
        try {
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
                outputStream.write(g_2.AFInAppEventType.getPackageName().getBytes(StandardCharsets.UTF_8));
            }
            if (httpURLConnection.getResponseCode() == 200) {
                valueOf(g_2.AFInAppEventType).edit().putBoolean("sentSuccessfully", true).apply();
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    static boolean access$1000(ah_2 ah_2, g_2 g_2, SharedPreferences sharedPreferences) {
        return AFInAppEventType(g_2, sharedPreferences);
    }

    static ExecutorService access$1200(ah_2 ah_2) {
        return ah_2.AFKeystoreWrapper;
    }

    static void access$1400(ah_2 ah_2, g_2 g_2) throws IOException {
        ah_2.values(g_2);
    }

    static Context access$1800(ah_2 ah_2) {
        return ah_2.values;
    }
}
