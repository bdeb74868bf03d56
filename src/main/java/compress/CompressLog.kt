package compress

/**
 * One flag shared by every caller of logDebug in the process.
 */
object CompressLog {

    /** Turns logDebug on; off at first. */
    var showLog = false
}
