/*
 * Holds a single-thread executor, the server address and the context given to start. Start wraps
 * the object in ah_2$3, which queues a task on that executor, and the static access methods give
 * that code the executor, the context, shouldSend and send. A send posts the application's package
 * name as UTF-8 bytes. Only a 200 reply sets sentSuccessfully in the attribution-data preferences,
 * and after that shouldSend returns false.
 */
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
    /**
     * Tasks run one at a time in order, so two starts on one ah_2 never send concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String serverUrl;
    /**
     * Written by start on the caller's thread and read through access$1800 on the executor's
     * thread.
     */
    private Context context;

    public ah_2(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** Stores the context and runs the start on the background thread; the future ends with it. */
    public final Future<?> start(Context context) {
        this.context = context;
        return new ah_2$3(this).submit();
    }

    static SharedPreferences getPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences("attribution-data", Context.MODE_PRIVATE);
    }

    private static boolean shouldSend(g_2 params, SharedPreferences sharedPreferences) {
        // sentSuccessfully defaults to false, so a file that never recorded a 200 reply says to
        // send.
        return params.application != null && !sharedPreferences.getBoolean("sentSuccessfully", false);
    }

    private void send(g_2 params) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.serverUrl).openConnection();
        try {
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
                outputStream.write(params.application.getPackageName().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status leaves the flag unset, and an IOException from connecting or
            // writing skips this line and reaches the caller.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                getPreferences(params.application).edit().putBoolean("sentSuccessfully", true).apply();
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    static boolean access$1000(ah_2 ah_2, g_2 params, SharedPreferences sharedPreferences) {
        return shouldSend(params, sharedPreferences);
    }

    static ExecutorService access$1200(ah_2 ah_2) {
        return ah_2.executor;
    }

    static void access$1400(ah_2 ah_2, g_2 params) throws IOException {
        ah_2.send(params);
    }

    static Context access$1800(ah_2 ah_2) {
        return ah_2.context;
    }
}
