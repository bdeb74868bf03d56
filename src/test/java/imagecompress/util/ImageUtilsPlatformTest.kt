/*
 * Robolectric tests for the platform helpers: passing window metrics to an embedding engine,
 * WebView and system feature checks, shared preferences, a disk cache read, filling a data record
 * from preferences, keeping a location's first type, the MD5 failure path and timestamp
 * formatting. EngineHandle and SystemWebView are in-process hosts whose state the assertions read
 * back. Tests that change global state (the WebView feature set and the default time zone) restore
 * it in finally blocks, so the other tests don't depend on the order in which they run.
 */
package imagecompress.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import common.DiskCache
import engine.EngineHandle
import location.TrackedLocation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import webview.SystemWebView
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ImageUtilsPlatformTest {

    /**
     * A fresh temporary directory for each test, removed afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun windowMetricsReachTheEngineOnlyFromAnActivity() {
        // setup() takes the activity through create, start and resume, so its window manager can
        // report metrics.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val engine = EngineHandle()
        // Wrapped in a ContextWrapper, the context still leads to the activity, so the metrics
        // arrive.
        ContextWrapper(activity).updateWindowInsets(engine)
        val bounds = activity.windowManager.maximumWindowMetrics.bounds
        assertEquals(0, engine.flutterJni.displayId)
        assertEquals(bounds.width().toFloat(), engine.flutterJni.width)
        assertEquals(bounds.height().toFloat(), engine.flutterJni.height)
        assertEquals(activity.resources.displayMetrics.density, engine.flutterJni.density)

        val unsent = EngineHandle()
        context.updateWindowInsets(unsent)
        // From the application context nothing is sent; -1 is the handle's initial value.
        assertEquals(-1, unsent.flutterJni.displayId)
    }

    @Test
    fun featuresAreLookedUpByName() {
        // This feature is reported as available without being in the WebView's reported set.
        assertTrue(isFeatureAvailable("VISUAL_STATE_CALLBACK"))
        assertFalse(isFeatureAvailable("WEB_MESSAGE_LISTENER"))
        SystemWebView.reportedFeatures.add("WEB_MESSAGE_LISTENER")
        try {
            assertTrue(isFeatureAvailable("WEB_MESSAGE_LISTENER"))
        } finally {
            SystemWebView.reportedFeatures.clear()
        }
        // An unknown feature name throws instead of returning false.
        assertThrows(RuntimeException::class.java) { isFeatureAvailable("NO_SUCH_FEATURE") }

        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false)
        assertFalse(isFeatureEnabled(context, PackageManager.FEATURE_WEBVIEW))
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        assertTrue(isFeatureEnabled(context, PackageManager.FEATURE_WEBVIEW))
        assertThrows(RuntimeException::class.java) { isFeatureEnabled(context, "NO_SUCH_FEATURE") }
    }

    @Test
    fun preferencesPersistOnApplyAndFailuresAreLogged() {
        val editor = getPrefsEditor(context, "pref")
        putPrefsInt(editor, "int", 3)
        putPrefsLong(editor, "long", 4L)
        putPrefsString(editor, "string", "s")
        putPrefsBoolean(editor, "boolean", true)
        // Before apply the value is not yet stored, so the default comes back. These getters read
        // the "pref" file even where no file name is passed.
        assertEquals(0, getPrefsInt(0, context, "int"))
        applyEditor(editor)
        assertEquals(3, getPrefsInt(0, context, "int"))
        assertEquals(4L, getPrefsLong(context, "pref", "long", 0L))
        assertEquals("s", getPrefsString(context, "pref", "string", null))
        assertTrue(getPrefsBoolean(context, "boolean", false))

        // A null context returns the default, and a null editor is skipped.
        assertEquals(7, getPrefsInt(7, null, "int"))
        putPrefsInt(null, "int", 1)
        applyEditor(null)
        // Only the null-context read and the null-editor write log; the write is logged as
        // "setPrefsInt" and applyEditor(null) logs nothing.
        assertEquals(listOf("getPrefsInt", "setPrefsInt"), ShadowLog.getLogsForTag("SpUtil").map { it.msg })
    }

    @Test
    fun cacheEntryIsReadOrEmpty() {
        // The entry is a file named after the key in the cache root.
        folder.newFile("key").writeBytes(byteArrayOf(1, 2, 3))
        val cache = DiskCache(folder.root)
        assertArrayEquals(byteArrayOf(1, 2, 3), readCacheEntry(cache, "key"))
        assertArrayEquals(ByteArray(0), readCacheEntry(cache, "missing"))
    }

    @Test
    fun dataRecordIsFilledFromPreferences() {
        // commit writes synchronously, so the value is there before fillDataRecord reads it.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("key", "value").commit()
        val record = newDataRecord()!!
        fillDataRecord(context, record, "key", 1, 2, "label")
        assertEquals("value", record.value)
        assertEquals(1, record.kind)
        assertEquals(2, record.code)
        assertEquals("label", record.label)
        fillDataRecord(context, record, "missing", 1, 2, "label")
        // A missing key overwrites the earlier value with null.
        assertNull(record.value)
    }

    @Test
    fun firstLocationTypeIsKept() {
        val location = TrackedLocation("gps", 2)
        ensureLocationType(location)
        location.locationType = 5
        // The later type 5 doesn't replace the type 2 already saved in the extras.
        ensureLocationType(location)
        assertEquals(2, location.extras!!.getInt("realLocationType"))
    }

    @Test
    fun md5StringTakesItsFailurePath() {
        // The failure path gives an empty string for text, null for null input, and one log line
        // under the "MD5" tag.
        assertEquals("", md5String("abc"))
        assertNull(md5String(null))
        assertEquals(1, ShadowLog.getLogsForTag("MD5").size)
    }

    @Test
    fun timestampIsFormattedInTheDefaultZone() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // 27 hours, 4 minutes and 5 seconds after the epoch is 97445 s, which is one day plus
            // 03:04:05 in UTC.
            assertEquals("1970-01-02 03:04:05", formatTimestamp(((24 + 3) * 3600 + 4 * 60 + 5) * 1000L))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
