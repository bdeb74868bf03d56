/*
 * Records a crash as an error-level log entry through SafeLog.
 */
package common

object CrashLog {

    fun record(tag: String, message: String, error: Throwable) {
        SafeLog.logError(tag, message, error)
    }
}
