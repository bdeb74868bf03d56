/*
 * Holds the vendor API level of the window extensions, which is read once by reflection when the
 * companion initializes.
 */
package windowmetrics

class ExtensionsVersion private constructor() {

    companion object {
        /** The device's window-extensions level: 0 where it has no window extensions. */
        @JvmField
        val LEVEL: Int = try {
            val provider = Class.forName("androidx.window.extensions.WindowExtensionsProvider")
            val extensions = provider.getMethod("getWindowExtensions").invoke(null)
            extensions.javaClass.getMethod("getVendorApiLevel").invoke(extensions) as Int
        } catch (e: Exception) {
            // Any failure, such as a missing provider class or a failed cast, leaves the level at
            // 0.
            0
        }
    }
}
