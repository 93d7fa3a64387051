/*
 * Runnable that builds a parameter object, adds the application context when one exists, and hands
 * it on only if a check using stored preferences returns true; any failure is logged, never
 * thrown.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ah_2$3$3 implements Runnable {
    private ah_2$3 this$1;

    ah_2$3$3(ah_2$3 o) {
        this.this$1 = o;
    }

    @Override
    public final void run() {
        try {
            g_2 params = new cg_2();
            Context context = ah_2.access$1800(this.this$1.this$0);
            // With no context, the application field stays unset, yet the check below still runs.
            if (context != null) {
                params.application = (Application)context.getApplicationContext();
            }
            if (ah_2.access$1000(this.this$1.this$0, params, ah_2.getPreferences(ah_2.access$1800(this.this$1.this$0)))) {
                ah_2.access$1400(this.this$1.this$0, params);
            }

        } catch (Throwable e) {
            AFLogger.logError(e.getMessage(), e);
        }

    }
}
