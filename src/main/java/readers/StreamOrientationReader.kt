package readers

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import parser.HeaderParser
import parser.OrientationReader
import java.io.InputStream

/**
 * Reads the orientation from a marked stream, and resets it after each parser so the next one
 * starts at the mark. Nothing reads `extra`: getOrientation passes 26.
 */
class StreamOrientationReader(
    private val stream: InputStream,
    private val pool: ArrayPool,
    @Suppress("unused") private val extra: Int
) : OrientationReader {

    override fun getOrientation(parser: HeaderParser): Int {
        try {
            // The parser reads forward from the mark and may stop anywhere.
            return parser.getOrientation(stream, pool)
        } finally {
            // Runs even where the parser throws, so the next parser starts again at the mark.
            stream.reset()
        }
    }
}
