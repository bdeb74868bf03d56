package common

import java.io.File
import java.io.FileInputStream

/**
 * A cache of entries kept as files in one folder, each under its key as the file's name.
 */
class DiskCache(private val directory: File) {

    /** The entry stored under key, or null where there is none. */
    fun get(key: String?): CacheSnapshot? {
        // A null key makes the File constructor throw NullPointerException.
        val file = File(directory, key)
        // Null where no regular file has that name; the caller closes the snapshot's stream.
        return if (file.isFile) CacheSnapshot(arrayOf(FileInputStream(file))) else null
    }
}
