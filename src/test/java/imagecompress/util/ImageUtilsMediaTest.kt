/*
 * Robolectric tests for the image helpers: finding image type and EXIF orientation through a chain
 * of header parsers, sniffing MP4 headers for why a file fails, building and parsing PSSH boxes, a
 * compact open hash table, stepping within a range, and debug logging. Small builders (atom, ftyp,
 * sniff) put MP4 byte streams together so that each failure reason can be triggered by one change
 * to the input. The skimmer parser and non-markable streams are put first in every parser chain,
 * so the next parser must still see the input from its first byte. CompressLog.showLog is global
 * state, so the logging test resets it in a finally block.
 */
package imagecompress.util

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import compress.CompressLog
import extractor.ExtractorInput
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import parser.HeaderParser
import sniffing.UnsupportedBrandsFailure
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ImageUtilsMediaTest {

    /**
     * Shared by every stream-based lookup below, which take the pool as their first argument.
     */
    private val pool = LruArrayPool()
    /**
     * Backed by Glide's DefaultImageHeaderParser, the one parser here that actually recognises
     * formats.
     */
    private val glide = HeaderParser(DefaultImageHeaderParser())

    /** Reads a little of the input and knows nothing, so the next parser shows whether it was rewound. */
    private val skimmer = HeaderParser(object : ImageHeaderParser {
        // Each overload reads four bytes, by skip or getInt, before giving its "don't know" answer
        // (UNKNOWN or -1).
        override fun getType(stream: InputStream) = ImageType.UNKNOWN.also { stream.skip(4) }
        override fun getType(buffer: ByteBuffer) = ImageType.UNKNOWN.also { buffer.getInt() }
        override fun getOrientation(stream: InputStream, pool: ArrayPool) = -1.also { stream.skip(4) }
        // The buffer orientation overload reads nothing, so only the stream form of getOrientation
        // shows whether the input is rewound.
        override fun getOrientation(buffer: ByteBuffer, pool: ArrayPool) = -1
    })

    /**
     * Glide reports this array as PNG in the type tests below; it has no EXIF data, so its
     * orientation stays -1.
     */
    private val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
        0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0)

    /** A JPEG start whose EXIF segment gives orientation 6. */
    private val jpeg = ByteBuffer.allocate(34).putShort(0xFFD8.toShort()).putShort(0xFFE1.toShort())
        .putShort(30).put("Exif\u0000\u0000".toByteArray()).put("MM".toByteArray()).putShort(42).putInt(8)
        .putShort(1).putShort(0x0112).putShort(3).putInt(1).putShort(6).putShort(0).array()

    /**
     * With markSupported false, the caller's stream offers no mark/reset, yet the assertions
     * expect the second parser to read from the start after the skimmer has read.
     */
    private fun unmarkable(bytes: ByteArray) = object : FilterInputStream(ByteArrayInputStream(bytes)) {
        override fun markSupported() = false
    }

    /**
     * ByteBuffer is big-endian by default, so the four ASCII bytes become one Int with the first
     * character in the top byte, the same way a box type appears in the stream.
     */
    private fun fourcc(name: String) = ByteBuffer.wrap(name.toByteArray()).int

    /**
     * The header is a 4-byte size plus a 4-byte type, so atom("mdat", ByteArray(8)) is 16 bytes
     * and atom("free") with no body is 8.
     */
    private fun atom(type: String, vararg body: ByteArray): ByteArray {
        val size = 8 + body.sumOf { it.size }
        val buffer = ByteBuffer.allocate(size).putInt(size).put(type.toByteArray())
        body.forEach { buffer.put(it) }
        return buffer.array()
    }

    /**
     * The major brand, four zero bytes in the minor-version slot, then the compatible brands;
     * ftyp("isom", "mp41") is 8 + 4 + 4 + 4 = 20 bytes. At least one brand is required.
     */
    private fun ftyp(vararg brands: String) =
        atom("ftyp", brands[0].toByteArray(), ByteArray(4), *brands.drop(1).map { it.toByteArray() }.toTypedArray())

    /**
     * reduce joins the atoms in order and throws if none are passed. A null result means the sniff
     * found no failure.
     */
    private fun sniff(fragmented: Boolean, vararg atoms: ByteArray) =
        parseMp4Info(ExtractorInput(atoms.reduce(ByteArray::plus)), fragmented, false)

    @Test
    fun orientationComesFromTheFirstParserThatKnowsIt() {
        assertEquals(6, getOrientation(pool, unmarkable(jpeg), listOf(skimmer, glide)))
        assertEquals(-1, getOrientation(pool, unmarkable(png), listOf(skimmer, glide)))
        // A null stream gives -1 instead of an exception.
        assertEquals(-1, getOrientation(pool, null, listOf(glide)))
    }

    @Test
    fun imageTypeIsReadWithEachParserFromTheStart() {
        assertEquals(ImageType.PNG, getImageType(listOf(skimmer, glide), ByteBuffer.wrap(png)))
        assertEquals(ImageType.PNG, getImageTypeFromStream(pool, unmarkable(png), listOf(skimmer, glide)))
        // Eight zero bytes match no format.
        assertEquals(ImageType.UNKNOWN, getImageTypeFromStream(pool, unmarkable(ByteArray(8)), listOf(glide)))
        assertEquals(ImageType.UNKNOWN, getImageType(listOf(glide), null))
    }

    @Test
    fun mp4SniffingGivesTheReason() {
        val mdat = atom("mdat", ByteArray(8))
        val fragmentedMoov = atom("moov", atom("mvex", ByteArray(8)))
        // ftyp followed by mdat passes when a non-fragmented file is expected.
        assertNull(sniff(false, ftyp("isom", "mp41"), mdat))
        // Asking for a fragmented file without a moov/mvex atom fails with FILE_NOT_FRAGMENTED.
        assertEquals(SniffFailures.FILE_NOT_FRAGMENTED, sniff(true, ftyp("isom"), mdat))
        // The reverse case: an mvex inside moov fails when a plain file is expected.
        assertEquals(SniffFailures.FILE_FRAGMENTED, sniff(false, ftyp("isom"), fragmentedMoov, mdat))
        assertNull(sniff(true, ftyp("isom"), fragmentedMoov, mdat))
        // A file whose first atoms are not ftyp fails as having no usable file type.
        assertEquals(SniffFailures.NO_GOOD_FILE_TYPE, sniff(false, atom("free", ByteArray(8)), atom("free")))

        // The failure carries the major brand and, in order, the compatible brands.
        val unsupported = sniff(false, ftyp("abcd", "efgh", "ijkl"), mdat) as UnsupportedBrandsFailure
        assertEquals(fourcc("abcd"), unsupported.majorBrand)
        assertEquals(listOf(fourcc("efgh"), fourcc("ijkl")), unsupported.compatibleBrands)
        // One supported compatible brand is enough, even when the major brand is unknown.
        assertNull(sniff(false, ftyp("abcd", "efgh", "isom"), mdat))

        // The header declares a size of 4, smaller than its own 8-byte header, and the failure
        // reports both numbers.
        val tooSmall = sniff(false, ByteBuffer.allocate(8).putInt(4).put("free".toByteArray()).array(), mdat)
        assertEquals(4L, (tooSmall as AtomSizeTooSmallFailure).atomSize)
        assertEquals(8, tooSmall.minimumSize)
        // A 12-byte ftyp holds no complete brand list, and the failure also names the atom type.
        val shortFtyp = sniff(false, atom("ftyp", ByteArray(4)), mdat) as AtomSizeTooSmallFailure
        assertEquals(fourcc("ftyp"), shortFtyp.atomType)
        assertTrue(isSupportedBrand(fourcc("3gp9"), false))
        // heic is accepted only when the second flag is true.
        assertTrue(isSupportedBrand(fourcc("heic"), true) && !isSupportedBrand(fourcc("heic"), false))
    }

    @Test
    fun psshBoxesRoundTripAndBadOnesAreRejected() {
        val uuid = UUID(1, 2)
        val keyIds = arrayOf(UUID(3, 4), UUID(5, 6))
        val data = byteArrayOf(9, 8, 7)
        val v1 = buildPsshBox(uuid, keyIds, data)
        // 71 bytes: 3 data bytes, 32 for the fixed fields, 4 for the key ID count and 16 for each
        // key ID.
        assertEquals(3 + 32 + 4 + 2 * 16, v1.size)
        val atom = parsePssh(v1)!!
        assertEquals(1, atom.version)
        assertEquals(keyIds.toList(), atom.keyIds!!.toList())
        assertArrayEquals(data, getPsshData(uuid, v1))
        // Without key IDs the box is written as version 0.
        assertEquals(0, parsePssh(buildPsshBox(uuid, null, data))!!.version)
        assertArrayEquals(ByteArray(0), getPsshData(uuid, buildPsshBox(uuid, null, null)))

        // The data is returned only for the system ID that the box was built with.
        assertNull(getPsshData(UUID(0, 0), v1))
        // A trailing extra byte makes the length disagree with the declared size.
        assertNull(parsePssh(v1 + 0))
        // Byte 4 is the first byte of the box type.
        assertNull(parsePssh(v1.copyOf().also { it[4] = 0 }))
        // Byte 8 is the version byte; version 2 is rejected.
        assertNull(parsePssh(v1.copyOf().also { it[8] = 2 }))
        // This byte falls inside the data-size field, so the declared size no longer matches the 3
        // data bytes.
        assertNull(parsePssh(v1.copyOf().also { it[v1.size - 5] = 2 }))
        // 31 bytes is shorter than the 32 fixed bytes.
        assertNull(parsePssh(ByteArray(31)))
        assertNull(parsePssh(null))
    }

    @Test
    fun compactHashTableFindsAndUnlinksEntries() {
        // The table's element width grows with capacity: bytes at 256, shorts at 512, ints at 1
        // shl 17.
        assertTrue(createTable(256) is ByteArray && createTable(512) is ShortArray && createTable(1 shl 17) is IntArray)
        val bytes = createTable(4)
        setElement(0, 200, bytes)
        // 200 reads back as 200, not as a signed byte, so byte tables hold values up to 255.
        assertEquals(200, getElement(0, bytes))

        // Keys 1 and 5 share bucket 1 of a 4-slot table; 5 was linked in last, so the chain is 5 -> 1.
        val mask = 3
        // Bucket heads store entry index plus one, so 2 points to entry 1 (key 5).
        val table = createTable(4).also { setElement(1, 2, it) }
        // The high bits keep key 5's hash above the mask; the low bits 1 link to entry 0 (index
        // plus one), and next[0] = 0 ends the chain.
        val next = intArrayOf(0, (5 and mask.inv()) or 1)
        val keys = arrayOf<Any?>(1, 5)
        // The key matches, but the value "other" doesn't match "one", so nothing is removed.
        assertEquals(-1, findEntryIndex(1, "other", mask, table, next, keys, arrayOf("one", "five")))
        assertEquals(0, findEntryIndex(1, null, mask, table, next, keys, null))
        // Removing the tail entry clears the low link bits of next[1] (5 becomes 4) and keeps the
        // hash bits.
        assertEquals(4, next[1])
        assertEquals(-1, findEntryIndex(1, null, mask, table, next, keys, null))
        assertEquals(1, findEntryIndex(5, null, mask, table, next, keys, null))
        // Removing the head leaves bucket 1 empty (0).
        assertEquals(0, getElement(1, table))
        assertEquals(-1, findEntryIndex(5, null, mask, table, next, keys, null))

        // Bits under the mask come from the second value and the rest from the first: 0x12 stays
        // and 0x34 becomes 0x07.
        assertEquals(0x1207, maskedMerge(0x1234, 0x07, 0xFF))
        assertEquals(16, capacityFor(12))
        assertEquals(3, capacityFor(2))
        assertEquals(17, growCapacity(12))
        // A negative capacity is returned unchanged, and a capacity near the top clamps to
        // Int.MAX_VALUE.
        assertEquals(-5, growCapacity(-5))
        assertEquals(Int.MAX_VALUE, growCapacity(1 shl 30))
        // High half 1 and low half 2 give 3.
        assertEquals(3, hashLong(0x1_00000002L))
    }

    @Test
    fun alignToStepStaysWithinTheRange() {
        // Steps of 3 from 0 give 0, 3, 6, 9; 12 would pass 10, so 9 is the last value inside the
        // range.
        assertEquals(9, alignToStep(0, 10, 3))
        // Negative steps walk down: 10, 7, 4, 1.
        assertEquals(1, alignToStep(10, 0, -3))
        // -7, -4, -1, 2; 5 would pass 4.
        assertEquals(2, alignToStep(-7, 4, 3))
        assertEquals(5, alignToStep(5, 5, 1))
    }

    @Test
    fun logDebugLogsOnlyWhileShowLogIsSet() {
        // Logged while showLog is still false, so it must not appear in the log.
        logDebug("hidden")
        CompressLog.showLog = true
        try {
            logDebug("shown")
        } finally {
            CompressLog.showLog = false
        }
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag("flutter_image_compress").map { it.msg })
    }
}
