package boxes

/**
 * parseVersion: 0x01000005 gives 1; ushr keeps the result in 0..255 even with the top bit set.
 */
object FullBox {

    /** The version is the top byte of a full box's version-and-flags word. */
    fun parseVersion(versionAndFlags: Int): Int = versionAndFlags ushr 24
}
