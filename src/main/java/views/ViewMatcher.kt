/*
 * A single-method test of whether a given View matches.
 */
package views

import android.view.View

fun interface ViewMatcher {

    fun matches(view: View): Boolean
}
