/*
 * Rewinds a ByteBuffer: the position goes back to zero, the mark is discarded and the limit is
 * kept.
 */
package buffers

import java.nio.ByteBuffer

object BufferUtil {

    fun rewind(buffer: ByteBuffer) {
        buffer.rewind()
    }
}
