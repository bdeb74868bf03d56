// Stand-in for the handle of the engine that embeds this code, a host that can't be had here:
// its flutterJni keeps the last display metrics it was given, so a caller can see what reached it.
package engine

class EngineHandle {

    val flutterJni = Jni()

    class Jni {
        var displayId = -1
        var width = 0f
        var height = 0f
        var density = 0f

        fun updateDisplayMetrics(displayId: Int, width: Float, height: Float, density: Float) {
            this.displayId = displayId
            this.width = width
            this.height = height
            this.density = density
        }
    }
}
