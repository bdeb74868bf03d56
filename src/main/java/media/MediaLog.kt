package media

import android.util.Log

object MediaLog {

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    /** Logs message with value appended, as a warning under tag. */
    fun warnWithValue(message: String, value: Int, tag: String) {
        // warnWithValue("size ", 3, tag) logs "size 3"; the tag comes last here.
        warn(tag, message + value)
    }
}
