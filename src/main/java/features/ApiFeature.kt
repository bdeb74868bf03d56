package features

import android.os.Build
import webview.SystemWebView

/**
 * A feature that the framework has from sinceSdk on, or that the system WebView reports by name.
 */
class ApiFeature(val name: String, private val sinceSdk: Int) : ConditionalFeature {

    /**
     * Every instance joins values as it is built; the set compares by identity, so two features
     * with one name both stay.
     */
    init {
        values.add(this)
    }

    /**
     * With sinceSdk at Int.MAX_VALUE this is never true.
     */
    fun isSupportedByFramework(): Boolean = Build.VERSION.SDK_INT >= sinceSdk

    /**
     * Reads SystemWebView.reportedFeatures on every call; nothing is cached here.
     */
    fun isSupportedByWebView(): Boolean = name in SystemWebView.reportedFeatures

    companion object {
        @JvmField
        val values: MutableSet<ConditionalFeature> = HashSet()
    }
}
