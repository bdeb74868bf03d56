/*
 * Writes an error to the Android log under tag, together with the throwable's stack trace.
 */
package common

import android.util.Log

object SafeLog {

    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
