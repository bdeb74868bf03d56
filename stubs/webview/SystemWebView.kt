// Stand-in for the system WebView, a host that can't be had here: it holds the feature names that
// its WebView reports, none unless a caller adds some.
package webview

object SystemWebView {

    @JvmField
    val reportedFeatures: MutableSet<String> = HashSet()
}
