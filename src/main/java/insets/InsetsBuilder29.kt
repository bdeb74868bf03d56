/*
 * Builds an empty WindowInsets with the platform's WindowInsets.Builder, which is public from API
 * 29.
 */
package insets

import android.view.WindowInsets

open class InsetsBuilder29 : InsetsBuilder() {

    override fun build(): WindowInsets? = WindowInsets.Builder().build()
}
