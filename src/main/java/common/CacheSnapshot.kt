package common

import java.io.Closeable
import java.io.InputStream

/**
 * Open streams on one cache entry, until closed.
 */
class CacheSnapshot(val streams: Array<InputStream?>) : Closeable {

    /**
     * Closes in array order and skips null slots; an exception from one close ends the loop.
     */
    override fun close() {
        for (stream in streams) {
            stream?.close()
        }
    }
}
