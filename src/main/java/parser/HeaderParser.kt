package parser

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * An image header parser: hands each read on to the Glide parser it holds.
 */
class HeaderParser(private val parser: ImageHeaderParser) {

    /**
     * Each call hands its argument straight to the Glide parser; where the buffer or stream is
     * left after the read is up to that parser.
     */
    fun getTypeFromBuffer(buffer: ByteBuffer): ImageHeaderParser.ImageType = parser.getType(buffer)

    fun getTypeFromStream(stream: InputStream): ImageHeaderParser.ImageType = parser.getType(stream)

    fun getOrientation(stream: InputStream, pool: ArrayPool): Int = parser.getOrientation(stream, pool)
}
