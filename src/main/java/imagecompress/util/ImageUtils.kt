/*
 * Collects standalone helpers used around image compression: sniffing image type and orientation
 * through a list of header parsers, checking MP4-style brand and atom headers, and reading and
 * writing PSSH boxes. It also holds helpers for SharedPreferences access, turning errors into
 * lists for a Flutter channel, a compact hash table whose bucket and link arrays are packed into
 * byte, short or int arrays, and pushing display metrics to the engine. Most functions stand
 * alone. The hash-table helpers must be used together: createTable builds the bucket array,
 * getElement and setElement read and write it, and findEntryIndex walks and unlinks chains in it.
 * The stream sniffers mark a stream and reset it after each parser so that every parser reads from
 * the same start.
 */
package imagecompress.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Point
import android.graphics.Rect
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import boxes.FullBox
import buffers.BufferUtil
import checks.Checks
import collect.FixedList
import com.bumptech.glide.load.ImageHeaderParser
import common.CacheSnapshot
import common.ContextLookup
import common.CrashLog
import common.DataRecord
import common.DiskCache
import common.IoLog
import common.SafeLog
import common.StringCodec
import compress.CompressLog
import engine.EngineHandle
import extractor.ExtractorInput
import extractor.SniffFailure
import features.ApiFeature
import features.ConditionalFeature
import features.ContextFeature
import features.FeatureCatalog
import filters.ElementFilter
import insets.InsetsBuilder
import insets.InsetsBuilder29
import insets.InsetsBuilder30
import location.TrackedLocation
import media.AtomInfo
import media.ByteReader
import media.MediaLog
import messages.FlutterError
import parser.HeaderParser
import parser.OrientationReader
import platform.PlatformError
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import primitives.ImmutableInts
import readers.StreamOrientationReader
import scope.ContextElement
import scope.ContextKey
import scope.EmptyScopeContext
import scope.ScopeContext
import services.SystemServices
import sniffing.UnsupportedBrandsFailure
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream as MarkableInputStream
import tuples.ValuePair
import views.ViewMatcher
import windowinsets.InsetsProvider
import windowmetrics.ExtensionsVersion
import windowmetrics.MetricsCalculator
import windowmetrics.MetricsCalculatorImpl
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.AbstractCollection
import java.util.Collections
import java.util.Locale
import java.util.UUID

// Brand codes that are accepted as compatible file types.
@JvmField
val brands: IntArray = intArrayOf(
1769172845, 1769172786, 1769172787, 1769172788, 1769172789, 1769172790, 1769172793,
1635148593, 1752589105, 1751479857, 1635135537, 1836069937, 1836069938, 862401121, 862401122, 862417462,
862417718, 862414134, 862414646, 1295275552, 1295270176, 1714714144, 1801741417, 1295275600, 1903435808,
1297305174, 1684175153, 1769172332, 1885955686
)

/**
 * Two maps are equal when their entry sets are equal, so the map classes do not have to match.
 */
fun mapEquals(map: Map<*, *>, o: Any?): Boolean {
if (map === o) {
return true
}
if (o is Map<*, *>) {
return map.entries == o.entries
}
return false
}

/**
 * If the SimpleDateFormat cannot be built, the error is swallowed and the literal "NULL" is
 * returned instead of a date.
 */
fun formatTimestamp(timestamp: Long): String {
var sdf: SimpleDateFormat? = null
val realFormatString = "yyyy-MM-dd HH:mm:ss"
try {
sdf = SimpleDateFormat(realFormatString, Locale.CHINA)
sdf.applyPattern(realFormatString)
} catch (th: Throwable) {
}
return if (sdf == null) "NULL" else sdf.format(timestamp)
}

/**
 * Returns the element only when its own key matches; otherwise null. entryOrEmpty is the inverse
 * of this.
 */
fun entryForKey(element: ContextElement, key: ContextKey): ContextElement? {
if (element.key == key) return element
return null
}

/**
 * Walks the ContextWrapper chain through baseContext recursively until an Activity is found;
 * returns null when the chain ends without one.
 */
fun unwrapActivity(context: Context?): Activity? {
if (context == null) {
return null
}
if (context is Activity) {
return context
} else if (context is ContextWrapper) {
return unwrapActivity(context.baseContext)
}
return null
}

/**
 * Returns the first element in iteration order, or the given default when the collection is empty.
 */
fun firstOrDefault(c: AbstractCollection<*>, default: String): Any? {
    val it = c.iterator()
    return if (it.hasNext()) it.next() else default
}

/**
 * Lists are read by index. Other iterables are walked to the end, so an empty one throws from
 * iterator.next().
 */
fun lastElement(iterable: Iterable<*>): Any? {
if (iterable is List<*>) {
if (iterable.isEmpty()) {
throw NoSuchElementException()
}
return iterable[iterable.size - 1]
}
val iterator = iterable.iterator()
var next: Any?
do {
next = iterator.next()
} while (iterator.hasNext())
return next
}

/**
 * Returns the only element or throws. The message shows the first element plus up to four more,
 * then ", ..." if more remain; for seven elements a to g it reads "<a, b, c, d, e, ...>".
 */
fun singleElement(list: FixedList): Any? {
val it = list.listIterator(0)
val first = it.next()
if (it.hasNext().not()) return first
val message = StringBuilder("expected one element but was: <").append(first)
var i = 0
while (i < 4 && it.hasNext()) {
message.append(", ").append(it.next())
i++
}
if (it.hasNext()) message.append(", ...")
message.append('>')
throw IllegalArgumentException(message.toString())
}

/**
 * Folds the high 32 bits into the low 32 with XOR; for (1L shl 32) or 5 the result is 1 xor 5 = 4.
 */
fun hashLong(value: Long): Int {
return (value xor value.ushr(32)).toInt()
}

/**
 * Picks the narrowest array that can hold the bucket values for the size: 256 gives a ByteArray,
 * 512 up to 65536 give a ShortArray, and 131072 gives an IntArray. getElement reads byte and short
 * cells as unsigned.
 */
fun createTable(tableSize: Int): Any {
require(tableSize >= 2 && tableSize <= 1073741824 && Integer.highestOneBit(tableSize) == tableSize) {
   "must be power of 2 between 2^1 and 2^30: $tableSize"
}

return if (tableSize <= (1 shl 8)) {
ByteArray(tableSize)
} else if (tableSize <= (1 shl 16)) {
ShortArray(tableSize)
} else {
IntArray(tableSize)
}
}

/**
 * A null stream gives UNKNOWN_ORIENTATION. A stream without mark support is wrapped so that it can
 * be marked, and the mark lets each parser rewind to the same start.
 */
@Throws(IOException::class)
fun getOrientation(arrayPool: ByteArrayPool, inputStream: InputStream?, list: List<HeaderParser>): Int {
if (inputStream == null) {
return ImageHeaderParser.UNKNOWN_ORIENTATION
} else {
var stream: InputStream = inputStream
if (!stream.markSupported()) {
stream = MarkableInputStream(inputStream, arrayPool)
}
stream.mark(5242880)
return parseOrientation(list, StreamOrientationReader(stream, arrayPool, 26))
}
}

@Throws(IOException::class)
fun parseOrientation(parsers: List<HeaderParser>, reader: OrientationReader): Int {
// Parser order is priority: the first result other than UNKNOWN_ORIENTATION wins.
for (i in parsers.indices) {
val orientation = reader.getOrientation(parsers[i])
if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
return orientation
}
}
return ImageHeaderParser.UNKNOWN_ORIENTATION
}

/**
 * Returns the last value of the progression from, from+step, ... that does not pass to. With step
 * 3, from 0 and to 10, the remainders are 1 and 0, so diff is 1 and the result is 9. With step -3,
 * from 10 and to 0, the result is 1 (10, 7, 4, 1). When from is already past to in the step's
 * direction, to itself is returned.
 */
fun alignToStep(from: Int, to: Int, step: Int): Int {
    when {
        step > 0 -> {
            if (from < to) {
                val toMod = to % step
                val toRemainder = if (toMod < 0) toMod + step else toMod
                val fromMod = from % step
                val fromRemainder = if (fromMod < 0) fromMod + step else fromMod
                val diff = (toRemainder - fromRemainder) % step
                return to - (if (diff < 0) diff + step else diff)
            }
        }
        step < 0 -> {
            if (from > to) {
                val span = -step
                val fromMod = from % span
                val fromRemainder = if (fromMod < 0) fromMod + span else fromMod
                val toMod = to % span
                val toRemainder = if (toMod < 0) toMod + span else toMod
                val diff = (fromRemainder - toRemainder) % span
                return to + (if (diff < 0) diff + span else diff)
            }
        }
        else -> throw IllegalArgumentException("Step is zero.")
    }
    return to
}

/**
 * Tries each parser in order and returns the first known type. A null buffer gives UNKNOWN.
 */
@Throws(IOException::class)
fun getImageType(parsers: List<HeaderParser>, byteBuffer: ByteBuffer?): ImageHeaderParser.ImageType {
if (byteBuffer == null) {
return ImageHeaderParser.ImageType.UNKNOWN
}
var i = 0
val size = parsers.size
while (i < size) {
val imageType: ImageHeaderParser.ImageType
try {
imageType = parsers[i].getTypeFromBuffer(byteBuffer)
if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
return imageType
}
i++
} finally {
// Runs after every parser, including the one that returns and one that throws, so each parser
// starts from a rewound buffer.
BufferUtil.rewind(byteBuffer)
}
}
return ImageHeaderParser.ImageType.UNKNOWN
}

@Throws(IOException::class)
fun getImageTypeFromStream(pool: ByteArrayPool, inputStream: InputStream?, list: List<HeaderParser>): ImageHeaderParser.ImageType {
if (inputStream == null) {
return ImageHeaderParser.ImageType.UNKNOWN
}
var stream: InputStream = inputStream
if (!stream.markSupported()) {
stream = MarkableInputStream(inputStream, pool)
}
stream.mark(5242880)
var i = 0
val size: Int = list.size
while (i < size) {
val originalType = try {
list[i].getTypeFromStream(stream)
} finally {
stream.reset()
}
if (originalType != ImageHeaderParser.ImageType.UNKNOWN) {
return originalType
}
i++
}
return ImageHeaderParser.ImageType.UNKNOWN
}

/**
 * Accepts a brand when its top 24 bits match one value, when it equals one value that is allowed
 * only with acceptHeic, or when it appears in the brands table.
 */
fun isSupportedBrand(brand: Int, acceptHeic: Boolean): Boolean {
if ((brand ushr 8) == 3368816) return true
if (brand == 1751476579 && acceptHeic) return true
for (i in brands.indices) {
if (brands[i] == brand) return true
}
return false
}

/**
 * Collects every ApiFeature with the given name; an unknown name throws. Returns true if any match
 * is supported by the framework or by WebView.
 */
fun isFeatureAvailable(feature: String): Boolean {
// Reading the field makes sure the feature catalog has registered its entries.
FeatureCatalog.first
val availableFeatures = HashSet<ConditionalFeature>()
for (availableFeature in Collections.unmodifiableSet(ApiFeature.values)) {
if ((availableFeature as ApiFeature).name == feature) {
availableFeatures.add(availableFeature)
}
}
if (availableFeatures.isEmpty()) {
throw RuntimeException("Unknown feature $feature")
}
for (availableFeature in availableFeatures) {
availableFeature as ApiFeature
if (availableFeature.isSupportedByFramework() || availableFeature.isSupportedByWebView()) {
return true
}
}
return false
}

/**
 * Works like isFeatureAvailable, but support is checked against the given Context through each
 * ContextFeature's isSupported.
 */
fun isFeatureEnabled(context: Context, feature: String): Boolean {
// Reading the field makes sure the feature catalog has registered its entries.
FeatureCatalog.first
val flags = HashSet<ContextFeature>()
for (flag in Collections.unmodifiableSet(ContextFeature.values)) {
if (flag.name == feature) {
flags.add(flag)
}
}
if (flags.isEmpty()) {
throw RuntimeException("Unknown feature $feature")
}
for (f in flags) {
if (f.isSupported(context)) {
return true
}
}
return false
}

/**
 * Writes only when CompressLog.showLog is set; a null message is logged as the text "null".
 */
fun logDebug(message: String?) {
if (CompressLog.showLog) {
        Log.i("flutter_image_compress", message ?: "null")
    }
}

/**
 * Negative input is returned unchanged. For example, 2 becomes 3 and 12 becomes (int)(12 / 0.75 +
 * 1) = 17, which leaves room at a 0.75 load factor.
 */
fun growCapacity(capacity: Int): Int {
var capacity = capacity
if (capacity >= 0) {
capacity = if (capacity < 3) capacity + 1 else if (capacity < 1073741824) {
(capacity / 0.75f + 1.0f).toInt()
} else {
Int.MAX_VALUE
}
}
return capacity
}

fun toSingletonMap(entry: ValuePair): Map<*, *> {
return Collections.singletonMap(entry.first, entry.second)
}

/**
 * Takes the bits of mask where tag has 1 bits and the bits of base everywhere else.
 */
fun maskedMerge(base: Int, mask: Int, tag: Int): Int {
return ((mask and tag) or (base and (tag.inv())))
}

/**
 * Drops the element when its key matches by returning the empty context; otherwise returns the
 * element itself.
 */
fun entryOrEmpty(element: ContextElement, key: ContextKey): ScopeContext {
if (element.key == key) return EmptyScopeContext.INSTANCE
return element
}

/**
 * Expected layout: atom size, atom type, version word, 16-byte system UUID, then for version 1 a
 * key ID count and 16 bytes per key ID, then a data size and the data. Both size fields must match
 * the real byte counts, so trailing or missing bytes cause rejection.
 */
fun parsePssh(data: ByteArray?): AtomInfo? {
val psshBuffer = ByteReader(data)
// 32 bytes is the smallest layout with no key IDs and empty data: 4 + 4 + 4 + 16 + 4.
if (psshBuffer.limit < 32) {
// Data too short to be a valid PSSH.
return null
}
psshBuffer.setPosition(0)
val length = psshBuffer.bytesLeft()
val atomSize: Int = psshBuffer.readInt()
if (atomSize != length) {
MediaLog.warn("PsshAtomUtil", "Advertised atom size ($atomSize) does not match buffer size: $length")
return null
}

val atomType = psshBuffer.readInt()
// The log message below names this expected type pssh.
if (atomType != 1886614376) {
MediaLog.warnWithValue("Atom type is not pssh: ", atomType, "PsshAtomUtil")
return null
}

val atomVersion: Int = FullBox.parseVersion(psshBuffer.readInt())
if (atomVersion > 1) {
MediaLog.warnWithValue("Unsupported pssh version: ", atomVersion, "PsshAtomUtil")
return null
}

val uuid = UUID(psshBuffer.readLong(), psshBuffer.readLong())
var keyIds: Array<UUID>? = null
if (atomVersion == 1) {
    val keyIdCount = psshBuffer.readUnsignedIntToInt()
    keyIds = Array(keyIdCount) { UUID(psshBuffer.readLong(), psshBuffer.readLong()) }
}

val dataSize: Int = psshBuffer.readUnsignedIntToInt()
val bufferSize: Int = psshBuffer.bytesLeft()
if (dataSize != bufferSize) {
MediaLog.warn("PsshAtomUtil", "Atom data size ($dataSize) does not match the bytes left: $bufferSize")
return null
}

val psshData = ByteArray(dataSize)
psshBuffer.readBytes(psshData, 0, dataSize)

val result: AtomInfo = AtomInfo()
result.uuid = uuid
result.version = atomVersion
result.data = psshData
result.keyIds = keyIds
return result
}

/**
 * Returns the payload only when the box parses and its system UUID equals the one asked for;
 * otherwise null.
 */
fun getPsshData(uuid: UUID, psshAtom: ByteArray?): ByteArray? {
val parsedAtom = parsePssh(psshAtom) ?: return null
if (uuid != parsedAtom.uuid) {
MediaLog.warn("PsshAtomUtil", "UUID mismatch. Expected: $uuid, got: " + parsedAtom.uuid + ".")
return null
}
return parsedAtom.data
}

/**
 * Walks backward from the end down to index to + 1 and removes the elements the filter accepts;
 * going backward keeps lower indices valid. It then removes every element from to - 1 down to
 * from. The element at index to is never removed.
 */
fun removeIfInRange(list: MutableList<Any?>, filter: ElementFilter<Any?>, from: Int, to: Int) {
for (i in list.size - 1 downTo (to + 1)) {
if (filter.apply(list[i])) {
list.removeAt(i)
}
}
for (i in (to - 1) downTo from) {
list.removeAt(i)
}
}

/**
 * Scans top-level atom headers by peeking, up to 4096 bytes or the input length if known and
 * shorter. Returns null when a supported file type was found and fragmentation matches the
 * fragmented argument; otherwise it returns a failure that says why.
 */
fun parseMp4Info(input: ExtractorInput, fragmented: Boolean, acceptHeic: Boolean): SniffFailure? {
val inputLength: Long = input.getLength()
var bytesToSearch: Int = if ((inputLength == -1L) || (inputLength > 4096L)) 4096 else inputLength.toInt()
var atomHeaderBytesRead = 0
var foundGoodFileType = false
var isFragmented = false
val scratch = ByteReader(64)

while (atomHeaderBytesRead < bytesToSearch) {
scratch.reset(8)
if (!input.peekFullyOrEnd(scratch.data, 0, 8, true)) {
break
}
var atomSize: Long = scratch.readUnsignedInt()
val atomType: Int = scratch.readInt()
var atomHeaderSize = 8
// A size of 1 means a 64-bit size follows the type, which makes the header 16 bytes.
if (atomSize == 1L) {
input.peekFully(scratch.data, 8, 8)
atomHeaderSize += 8
scratch.setLimit(atomHeaderSize)
atomSize = scratch.readLong()
} else if (atomSize == 0L) {
val endPosition: Long = input.getLength()
if (endPosition != -1L) {
atomSize = 8 + (endPosition - input.getPeekPosition())
}
}
if (atomSize < atomHeaderSize) {
return AtomSizeTooSmallFailure(atomSize, atomType, atomHeaderSize)
}
atomHeaderBytesRead += atomHeaderSize
// For this type only the header is counted and the search window grows by the atom's size, so its
// child atoms are scanned next; the window is capped at the known input length.
if (atomType == 1836019574) {
bytesToSearch += atomSize.toInt()

if (inputLength != -1L && bytesToSearch > inputLength) {
    bytesToSearch = inputLength.toInt()
}

continue
}
if (atomType == 1836019558 || atomType == 1836475768) {
isFragmented = true
break
}
if (atomType == 1835295092) {
foundGoodFileType = true
}

// Stops once this atom's body would reach past the search window instead of peeking beyond it.
if (atomHeaderBytesRead + atomSize - atomHeaderSize >= bytesToSearch) {
break
}
val atomDataSize = (atomSize - atomHeaderSize).toInt()
atomHeaderBytesRead += atomDataSize

// This atom's body is read as a major brand, 4 skipped bytes, then 4-byte compatible brands. The
// failure reports the major brand and every compatible brand read.
if (atomType == 1718909296) {
if (atomDataSize < 8) {
return AtomSizeTooSmallFailure(atomDataSize.toLong(), atomType, 8)
}
scratch.reset(atomDataSize)

input.peekFully(scratch.data, 0, atomDataSize)
val majorBrand: Int = scratch.readInt()
if (isSupportedBrand(majorBrand, acceptHeic)) {
foundGoodFileType = true
}

scratch.skipBytes(4)
val remainingBytes: Int = scratch.bytesLeft()
val minorBrandCount = remainingBytes / 4
var compatibleBrands: IntArray? = null
if (!foundGoodFileType && minorBrandCount > 0) {
compatibleBrands = IntArray(minorBrandCount)
for (i in 0 until minorBrandCount) {
compatibleBrands[i] = scratch.readInt()
if (isSupportedBrand(compatibleBrands[i], acceptHeic)) {
foundGoodFileType = true
break
}
}
}
if (!foundGoodFileType) {
val failure = UnsupportedBrandsFailure()
failure.majorBrand = majorBrand
failure.compatibleBrands = if (compatibleBrands != null) {
if (compatibleBrands.size == 0) {
ImmutableInts.EMPTY
} else {
ImmutableInts(
 compatibleBrands.copyOf(compatibleBrands.size)
 )
 }
 } else {
 ImmutableInts.EMPTY
 }
 return failure
 }
} else if (atomDataSize != 0) {
input.advancePeekPosition(atomDataSize)
}
}
return if (!foundGoodFileType) {
SniffFailures.NO_GOOD_FILE_TYPE
} else if (fragmented != isFragmented) {
if (isFragmented) {
SniffFailures.FILE_FRAGMENTED
} else {
SniffFailures.FILE_NOT_FRAGMENTED
}
} else {
null
}
}

fun notNull(o: Any?) {
if (o == null) {
throw NullPointerException("Argument must not be null")
}
}

/**
 * The put helpers below only stage changes on the editor; nothing is saved until this apply runs.
 */
fun applyEditor(editor: SharedPreferences.Editor?) {
editor?.apply()
}

fun getPrefsEditor(context: Context, prefsName: String?): SharedPreferences.Editor {
return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
}

/**
 * Any failure, including a null context through !!, is logged and defValue is returned. This
 * reader and getPrefsBoolean always use the file "pref".
 */
fun getPrefsInt(defValue: Int, context: Context?, key: String?): Int {
var result = defValue
try {
result = context!!.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt(key, result)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "getPrefsInt", th)
}
return result
}

fun getPrefsLong(context: Context?, prefsName: String?, key: String?, defValue: Long): Long {
var result = defValue
try {
result = context!!.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, result)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "getPrefsLong", th)
}
return result
}

fun getPrefsBoolean(context: Context?, key: String?, defValue: Boolean): Boolean {
var result = defValue
try {
result = context!!.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean(key, result)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "getPrefsBoolean", th)
}
return result
}

fun getPrefsString(context: Context?, prefsName: String?, key: String?, defValue: String?): String? {
var result: String? = defValue
try {
result = context!!.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, result)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "getPrefsInt", th)
}
return result
}

/**
 * A null editor or a failing put is logged and ignored, so callers get no error.
 */
fun putPrefsInt(editor: SharedPreferences.Editor?, key: String?, value: Int) {
try {
editor!!.putInt(key, value)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "setPrefsInt", th)
}
}

fun putPrefsLong(editor: SharedPreferences.Editor?, key: String?, value: Long) {
try {
editor!!.putLong(key, value)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "setPrefsLong", th)
}
}

fun putPrefsString(editor: SharedPreferences.Editor?, key: String?, value: String?) {
try {
editor!!.putString(key, value)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "setPrefsStr", th)
}
}

fun putPrefsBoolean(editor: SharedPreferences.Editor?, key: String?, value: Boolean) {
try {
editor!!.putBoolean(key, value)
} catch (th: Throwable) {
SafeLog.logError("SpUtil", "updatePrefsBoolean", th)
}
}

fun checkNonNegative(name: String?, value: Long) {
require(value >= 0) { "$name ($value) must be >= 0" }
}

/**
 * Builds a three-item list. A FlutterError gives code, message and details; any other error gives
 * toString, class name, and the cause with its stack trace.
 */
fun errorToList(error: Throwable): ArrayList<Any?> {
val errorList = ArrayList<Any?>(3)
if (error is FlutterError) {
errorList.add(error.code)
errorList.add(error.message)
errorList.add(error.details)
} else {
errorList.add(error.toString())
errorList.add(error.javaClass.simpleName)
errorList.add("Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
}
return errorList
}

/**
 * Same shape as errorToList, but the code, message and details fields are read from PlatformError.
 */
fun exceptionToList(error: Throwable): ArrayList<Any?> {
val errorList = ArrayList<Any?>(3)
if (error is PlatformError) {
errorList.add(error.code)
errorList.add(error.message)
errorList.add(error.details)
} else {
errorList.add(error.toString())
errorList.add(error.javaClass.simpleName)
errorList.add("Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
}
return errorList
}

/**
 * ByteArray and ShortArray cells are masked with 0xFF and 0xFFFF, so stored indices up to 255 and
 * 65535 read back as positive values.
 */
fun getElement(index: Int, tab: Any?): Int {
return when (tab) {
is ByteArray -> {
tab[index].toInt() and 0xFF
}
is ShortArray -> {
tab[index].toInt() and 0xFFFF
}
else -> {
(tab as IntArray)[index]
}
}
}

fun setElement(index: Int, value: Int, table: Any?) {
when (table) {
is ByteArray -> table[index] = value.toByte()
is ShortArray -> table[index] = value.toShort()
else -> (table as IntArray)[index] = value
}
}

/**
 * Bucket cells hold 1-based entry indices, and 0 means empty. Each next cell packs the hash bits
 * outside the mask hashes with a 1-based link to the next entry inside the mask. On a match the
 * entry is unlinked from its chain and its 0-based index is returned; otherwise -1. For example,
 * with mask 7 and hash 13, the bucket is 5 and the compared hash prefix is 8.
 */
fun findEntryIndex(
singleKey: Any?,
singleValue: Any?,
hashes: Int,
table: Any?,
next: IntArray,
keys: Array<Any?>,
values: Array<Any?>?
): Int {
val hash: Int = java.util.Objects.hashCode(singleKey)
val tableIndex = hash and hashes
var entryIndex: Int = getElement(tableIndex, table)
if (entryIndex == 0) {
return -1
}

val hashPrefix = hash and hashes.inv()
var last = -1
while (true) {
// Converts the 1-based link to a 0-based index.
entryIndex--
val entry = next[entryIndex]

if ((entry and hashes.inv()) == hashPrefix
&& equalsNullable(singleKey, keys[entryIndex])
&& (values == null || equalsNullable(singleValue, values[entryIndex]))) {
 val newHashPrefix = entry and hashes
 if (last == -1) {
 // we need to update the root link
 setElement(tableIndex, newHashPrefix, table)
 } else {
 // we need to update the link of the previous entry
 next[last] = maskedMerge(next[last], newHashPrefix, hashes)
 }
 return entryIndex
 }

val nextIndex = entry and hashes
if (nextIndex == 0) {
 return -1
 }
 last = entryIndex
 entryIndex = nextIndex
}
}

/**
 * True for the same reference or equal non-null values.
 */
fun equalsNullable(a: Any?, b: Any?): Boolean {
return a === b || (a != null && a == b)
}

/**
 * Writes the layout parsePssh reads: the size is 32 plus the data length, plus 4 + 16 per key ID
 * when key IDs are given. Two key IDs and 10 bytes of data give 78 bytes. Null or empty data is
 * written as a zero data size.
 */
fun buildPsshBox(uuid: UUID, keyIds: Array<UUID>?, initData: ByteArray?): ByteArray {
val dataSize = (initData?.size ?: 0) + 32
val atomSize = if (keyIds != null) dataSize + 4 + 16 * keyIds.size else dataSize
val atom = ByteBuffer.allocate(atomSize)
atom.putInt(atomSize)
atom.putInt(1886614376)
atom.putInt(if (keyIds != null) 16777216 else 0)
atom.putLong(uuid.mostSignificantBits)
atom.putLong(uuid.leastSignificantBits)
if (keyIds != null) {
atom.putInt(keyIds.size)
for (keyId in keyIds) {
atom.putLong(keyId.mostSignificantBits)
atom.putLong(keyId.leastSignificantBits)
}
}
if (initData != null && initData.isNotEmpty()) {
atom.putInt(initData.size)
atom.put(initData)
} else {
atom.putInt(0)
}
return atom.array()
}

/**
 * Does nothing unless an Activity is found. Otherwise it computes the window bounds and pushes
 * their width, height and the resource density to the engine.
 */
fun Context.updateWindowInsets(data: EngineHandle) {
val activity = unwrapActivity(this)
if (activity != null) {
// Static reads kept for their class initialization.
ExtensionsVersion.LEVEL
MetricsCalculator.INSTANCE
MetricsCalculatorImpl.INSTANCE
val sdkInt: Int = Build.VERSION.SDK_INT
// From API 30 the maximum window metrics are used; earlier versions use the display's real size
// with its origin at 0, 0.
val bounds: Rect = if (sdkInt >= Build.VERSION_CODES.R) {
(SystemServices.windowService(activity) as WindowManager).maximumWindowMetrics.bounds
} else {
val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
val display = windowManager.defaultDisplay
val metric = Point()
display.getRealSize(metric)
Rect(0, 0, metric.x, metric.y)
}

val windowInsets = if (sdkInt >= Build.VERSION_CODES.R) {
 InsetsProvider.INSTANCE.currentInsets(activity)
 } else {
 (if (sdkInt >= Build.VERSION_CODES.R) {
 InsetsBuilder30()
 } else if (sdkInt >= Build.VERSION_CODES.Q) {
 InsetsBuilder29()
 } else {
 InsetsBuilder()
 }).build()
 }
 val left = bounds.left
 val top = bounds.top
 val right = bounds.right
 val bottom = bounds.bottom
 require(left <= right) { "Left must be less than or equal to right, left: $left, right: $right" }
 require(top <= bottom) { "top must be less than or equal to bottom, top: $top, bottom: $bottom" }
 val width = Rect(left, top, right, bottom).width().toFloat()
 val height = Rect(left, top, right, bottom).height().toFloat()
 val density = getResources().getDisplayMetrics().density
 data.flutterJni.updateDisplayMetrics(0, width, height, density)
 }
}

/**
 * For example, 3 gives ceil(3 / 0.75) = 4 and 12 gives 16. Inputs of 1073741824 or more give
 * Int.MAX_VALUE; values below 3 go through Checks.checkNonnegative and then get one added.
 */
fun capacityFor(expectedSize: Int): Int {
if (expectedSize < 3) {
Checks.checkNonnegative(expectedSize, "expectedSize")
return expectedSize + 1
}
if (expectedSize < 1073741824) {
return Math.ceil(expectedSize / 0.75).toInt()
}
return Int.MAX_VALUE
}

fun checkArgument(message: String?, condition: Boolean) {
if (!condition) {
throw IllegalArgumentException(message)
}
}

/**
 * toIndex equal to size is allowed, so it works as an exclusive end bound.
 */
fun checkToIndex(toIndex: Int, size: Int) {
if (toIndex > size) {
throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
}

/**
 * The error uses code "channel-error" and an empty details string.
 */
fun createConnectionError(channelName: String?): FlutterError {
return FlutterError("channel-error", "Unable to establish connection on channel: $channelName.", "")
}

/**
 * Copies only the first entry in iteration order into a singleton map. An empty map throws from
 * iterator.next().
 */
fun firstEntryAsMap(map: Map<*, *>): Map<*, *> {
val entry = map.entries.iterator().next()
return Collections.singletonMap(entry.key, entry.value)
}

/**
 * Searches the view tree depth-first, checking a parent before its children, and stops at the
 * first match.
 */
fun anyViewMatches(view: View?, matcher: ViewMatcher): Boolean {
if (view == null) {
return false
}
if (matcher.matches(view)) {
return true
}
if (view is ViewGroup) {
var i = 0
while (i < view.childCount) {
if (anyViewMatches(view.getChildAt(i), matcher)) {
return true
}
i++
}
}
return false
}

/**
 * Null input gives null. If the digest fails, the error is recorded and an empty byte array is
 * converted instead. If the conversion also fails, null is returned.
 */
fun md5String(s: String?): String? {
var result: String? = null
if (s == null) {
return null
}
val bytes: ByteArray = try {
val digest = MessageDigest.getInstance(StringCodec.decode("ETUQ1"))
digest.update(StringCodec.toBytes(s))
digest.digest()
} catch (th: Throwable) {
CrashLog.record("MD5", "gmb", th)
ByteArray(0)
}
try {
result = StringCodec.bytesToString(bytes)
} catch (th: Throwable) {
CrashLog.record("ut", "h2s", th)
}
return result
}

fun newDataRecord(): DataRecord? {
return WeakReference(DataRecord()).get()
}

/**
 * Overwrites all four fields; the value comes from ContextLookup for the given key.
 */
fun fillDataRecord(context: Context, record: DataRecord, key: String?, kind: Int, code: Int, label: String?) {
record.value = ContextLookup.lookup(context, key)
record.kind = kind
record.code = code
record.label = label
}

/**
 * Stores the location type under "realLocationType" once. A bundle that already has the key keeps
 * its value, and a missing bundle is created.
 */
fun ensureLocationType(location: TrackedLocation?) {
if (location == null) {
return
}
val bundle: BaseBundle? = location.extrasBundle
if (bundle == null) {
val newBundle = Bundle()
newBundle.putInt("realLocationType", location.locationType)
location.setExtras(newBundle)
return
}
if (!bundle.containsKey("realLocationType")) {
bundle.putInt("realLocationType", location.locationType)
}
}

/**
 * Returns an empty array when the key is missing, the first stream is null, or reading fails. The
 * stream is closed before the snapshot, and a failed close is printed without being rethrown.
 */
fun readCacheEntry(cache: DiskCache, key: String?): ByteArray {
var bytes = ByteArray(0)
var stream: InputStream? = null
var snapshot: CacheSnapshot? = null
try {
snapshot = cache.get(key)
if (snapshot != null) {
stream = snapshot.streams[0]
if (stream != null) {
bytes = ByteArray(stream.available())
stream.read(bytes)
}
}
} catch (th: Throwable) {
IoLog.report("sui", "rdS", th)
} finally {
if (stream != null) {
try {
stream.close()
} catch (th: Throwable) {
th.printStackTrace()
}
}
if (snapshot != null) {
try {
snapshot.close()
} catch (th: Throwable) {
th.printStackTrace()
}
}
}
return bytes
}

/**
 * Unlike errorToList, the class name comes first, then toString, then the cause and stack trace.
 */
fun errorDetails(error: Throwable): List<*> {
return listOf(
error.javaClass.simpleName,
error.toString(),
"Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
)
}
