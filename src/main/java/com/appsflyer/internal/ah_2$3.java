/*
 * Queues an ah_2$3$3, built with this holder, on its ah_2's single-thread executor.
 */
package com.appsflyer.internal;

import java.util.concurrent.Future;

final class ah_2$3 {
    final ah_2 this$0;

    ah_2$3(ah_2 o) {
        this.this$0 = o;
    }

    final Future<?> submit() {
        return ah_2.access$1200(this.this$0).submit(new ah_2$3$3(this));
    }
}
