/*
 * The message lambda is evaluated on every call, and a given throwable is logged at either level.
 */
package model

import android.util.Log

/**
 * Writes to the Android log. Level 1 is an error; any other level, the default included, is verbose.
 */
class Logger(private val tag: String) {

    fun log(logLevel: Int = 5, throwable: Throwable? = null, message: () -> String) {
        if (logLevel == 1) Log.e(tag, message(), throwable) else Log.v(tag, message(), throwable)
    }
}
