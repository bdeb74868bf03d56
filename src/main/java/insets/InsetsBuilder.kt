package insets

import android.view.WindowInsets

/**
 * Builds window insets; a platform with no WindowInsets.Builder has none to give.
 */
open class InsetsBuilder {

    /**
     * Callers must handle null from this base class.
     */
    open fun build(): WindowInsets? = null
}
