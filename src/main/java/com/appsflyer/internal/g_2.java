/*
 * Carries the Application whose package name ah_2 sends.
 */
package com.appsflyer.internal;

import android.app.Application;

abstract class g_2 {
    Application application;
}
