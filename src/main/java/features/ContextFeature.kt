package features

import android.content.Context

/**
 * A feature that the context's package manager has as a system feature of that name.
 */
class ContextFeature(val name: String) {

    /**
     * Joins values on construction, where duplicates are decided by identity.
     */
    init {
        values.add(this)
    }

    /**
     * Asks the package manager again on each call.
     */
    fun isSupported(context: Context): Boolean = context.packageManager.hasSystemFeature(name)

    companion object {
        @JvmField
        val values: MutableSet<ContextFeature> = HashSet()
    }
}
