package common

import android.content.Context

/**
 * Each call fetches the "pref" preferences from the context by name; no handle is kept here.
 */
object ContextLookup {

    /** The string saved under key in the "pref" preferences, or null where there is none. */
    fun lookup(context: Context, key: String?): String? =
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, null)
}
