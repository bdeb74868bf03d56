package parser

/**
 * Reads an image's orientation with the given parser: -1 where the parser doesn't know it.
 */
interface OrientationReader {

    /**
     * The source lives in the implementation; only the parser changes between calls.
     */
    fun getOrientation(parser: HeaderParser): Int
}
