package extractor

import java.io.EOFException

/**
 * An input over a byte array that is read by peeking ahead from the start.
 */
class ExtractorInput(private val data: ByteArray) {

    /**
     * The next byte to peek; stays within 0 to data.size, since advancePeekPosition checks before
     * it moves.
     */
    private var peekPosition = 0

    fun getLength(): Long = data.size.toLong()

    fun getPeekPosition(): Long = peekPosition.toLong()

    fun peekFully(target: ByteArray, offset: Int, length: Int) {
        peekFullyOrEnd(target, offset, length, false)
    }

    /**
     * Returns false where the input ends before the first byte and allowEndOfInput is set; any
     * other read past the end throws EOFException.
     */
    fun peekFullyOrEnd(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        // Only a peek starting exactly at the end may return false; one that runs past the end
        // throws.
        if (allowEndOfInput && peekPosition == data.size) {
            return false
        }
        // Advancing first throws before any copy, so target is untouched when too few bytes are
        // left.
        advancePeekPosition(length)
        // The position has already moved, so the copy starts length bytes back.
        System.arraycopy(data, peekPosition - length, target, offset, length)
        return true
    }

    fun advancePeekPosition(length: Int) {
        // Written as a subtraction so a large length cannot overflow; with 10 bytes at position 8,
        // length 4 throws and the position stays 8.
        if (length > data.size - peekPosition) {
            throw EOFException()
        }
        peekPosition += length
    }
}
