package imagecompress.util

import extractor.SniffFailure

/**
 * Failures with no data; AtomSizeTooSmallFailure below carries its sizes instead.
 */
enum class SniffFailures : SniffFailure {
    NO_GOOD_FILE_TYPE,
    FILE_FRAGMENTED,
    FILE_NOT_FRAGMENTED
}

/** An atom of atomType is atomSize bytes long, less than the minimumSize it needs. */
class AtomSizeTooSmallFailure(val atomSize: Long, val atomType: Int, val minimumSize: Int) : SniffFailure
