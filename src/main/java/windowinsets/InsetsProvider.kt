package windowinsets

import android.app.Activity
import android.view.WindowInsets

/**
 * Stateless: the shared INSTANCE serves every caller, and each call asks the window manager
 * afresh.
 */
class InsetsProvider {

    /** The activity's current window insets; API 30 and later. */
    fun currentInsets(activity: Activity): WindowInsets =
        activity.windowManager.currentWindowMetrics.windowInsets

    companion object {
        @JvmField
        val INSTANCE = InsetsProvider()
    }
}
