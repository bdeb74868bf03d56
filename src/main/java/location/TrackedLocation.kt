package location

import android.location.Location
import android.os.Bundle

/**
 * A location with the type of source that gave it.
 */
class TrackedLocation(provider: String?, var locationType: Int) : Location(provider) {

    /**
     * Reads Location's extras on each access; null where none were set.
     */
    val extrasBundle: Bundle?
        get() = extras
}
