/*
 * Gets the window service from a context as an untyped value, which may be null.
 */
package services

import android.content.Context

object SystemServices {

    fun windowService(context: Context): Any? = context.getSystemService(Context.WINDOW_SERVICE)
}
