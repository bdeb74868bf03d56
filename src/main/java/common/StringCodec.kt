package common

/**
 * bytesToString pads each byte to two hex digits; a negative byte such as -1 gives "ff".
 */
object StringCodec {

    fun toBytes(s: String): ByteArray = s.toByteArray(Charsets.UTF_8)

    /** The bytes as lower-case hex. */
    fun bytesToString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    /**
     * The code's own hidden strings are not decoded in this project: the argument comes back as
     * it is.
     */
    fun decode(s: String): String = s
}
