package media

import android.util.Log

object MediaLog {

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
