package androidx.datastore.preferences.protobuf

import media.MediaLog

@Suppress("ClassName")
object h_2 {

    /** Logs message with value appended, as a warning under tag. */
    fun y(message: String, value: Int, tag: String) {
        MediaLog.warn(tag, message + value)
    }
}
