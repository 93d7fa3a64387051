package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ah_2$3$3 implements Runnable {
    private ah_2$3 valueOf;

    ah_2$3$3(ah_2$3 o) {
        this.valueOf = o;
    }

    @Override
    public final void run() {
        try {
            g_2 params = new cg_2();
            Context context = ah_2.access$1800(this.valueOf.this$0);
            // With a null context the application field stays unset.
            if (context != null) {
                params.AFInAppEventType = (Application)context.getApplicationContext();
            }
            // access$1400 runs only when this check returns true.
            if (ah_2.access$1000(this.valueOf.this$0, params, ah_2.valueOf(ah_2.access$1800(this.valueOf.this$0)))) {
                ah_2.access$1400(this.valueOf.this$0, params);
            }

        } catch (Throwable e) {
            // Catching Throwable keeps any failure, errors included, from escaping run; it is only
            // logged.
            AFLogger.AFKeystoreWrapper(e.getMessage(), e);
        }

    }
}
