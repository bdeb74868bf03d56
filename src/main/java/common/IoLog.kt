/*
 * Reports an I/O failure as an error-level Android log entry through SafeLog.
 */
package common

object IoLog {

    fun report(tag: String, message: String, error: Throwable) {
        SafeLog.logError(tag, message, error)
    }
}
