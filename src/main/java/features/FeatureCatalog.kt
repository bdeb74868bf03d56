package features

import android.content.pm.PackageManager
import android.os.Build

/**
 * The known features; reading any of them registers them all.
 */
object FeatureCatalog {

    /**
     * Set in order on first use of the object, each field adding itself to its own class's values.
     */
    @JvmField
    val first = ApiFeature("VISUAL_STATE_CALLBACK", Build.VERSION_CODES.M)

    /** No framework call has it: only the WebView can report it. */
    @JvmField
    val webMessageListener = ApiFeature("WEB_MESSAGE_LISTENER", Int.MAX_VALUE)

    /**
     * A ContextFeature, so it goes to ContextFeature.values, not ApiFeature.values.
     */
    @JvmField
    val webView = ContextFeature(PackageManager.FEATURE_WEBVIEW)
}
