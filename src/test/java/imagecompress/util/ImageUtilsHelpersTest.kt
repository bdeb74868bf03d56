/*
 * Robolectric tests of top-level helpers in this package: collection and map helpers,
 * scope-context lookup, argument checks, conversion of errors into channel lists, and depth-first
 * view search. Exact exception messages and list shapes are pinned, so a change to their wording
 * or order fails here. The view test records each view its predicate sees, which fixes the
 * visiting order.
 */
package imagecompress.util

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import collect.FixedList
import messages.FlutterError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.PlatformError
import scope.ContextElement
import scope.ContextKey
import scope.EmptyScopeContext
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class ImageUtilsHelpersTest {

    @Test
    fun listAndMapHelpers() {
        assertTrue(mapEquals(hashMapOf(1 to "a"), TreeMap(mapOf(1 to "a"))))
        assertFalse(mapEquals(mapOf(1 to "a"), mapOf(1 to "b")))
        // mapEquals compares contents across map types, and a non-map never equals a map.
        assertFalse(mapEquals(mapOf(1 to "a"), listOf(1)))
        assertEquals("default", firstOrDefault(ArrayList<Any>(), "default"))
        assertEquals(1, firstOrDefault(arrayListOf(1, 2), "default"))
        assertEquals(2, lastElement(listOf(1, 2)))
        assertEquals(2, lastElement(linkedSetOf(1, 2)))
        // lastElement takes lists and ordered sets alike; empty ones throw NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { lastElement(emptyList<Any>()) }
        assertThrows(NoSuchElementException::class.java) { lastElement(emptySet<Any>()) }
        assertEquals("only", singleElement(FixedList("only")))
        // Past five items the message shows five and then an ellipsis; two items are shown in
        // full.
        val many = assertThrows(IllegalArgumentException::class.java) { singleElement(FixedList(1, 2, 3, 4, 5, 6)) }
        assertEquals("expected one element but was: <1, 2, 3, 4, 5, ...>", many.message)
        assertEquals("expected one element but was: <1, 2>",
            assertThrows(IllegalArgumentException::class.java) { singleElement(FixedList(1, 2)) }.message)
        assertEquals(mapOf(1 to "a"), firstEntryAsMap(linkedMapOf(1 to "a", 2 to "b")))
        assertEquals(mapOf(1 to "a"), toSingletonMap(1 to "a"))

        val list = MutableList<Any?>(7) { it }
        // Starting from 0 to 6, the test expects [0, 3, 5] to remain, so 1, 2, 4 and 6 are
        // removed.
        removeIfInRange(list, { it as Int % 2 == 0 }, 1, 3)
        assertEquals(listOf(0, 3, 5), list)
        assertTrue(equalsNullable(null, null))
        assertFalse(equalsNullable(null, 1))
    }

    @Test
    fun scopeContextEntries() {
        val key = object : ContextKey {}
        val element = object : ContextElement {
            override val key = key
        }
        assertSame(element, entryForKey(element, key))
        assertEquals(null, entryForKey(element, object : ContextKey {}))
        // For the element's own key, entryOrEmpty gives the empty context; for any other key it
        // gives the element itself.
        assertSame(EmptyScopeContext.INSTANCE, entryOrEmpty(element, key))
        assertSame(element, entryOrEmpty(element, object : ContextKey {}))
    }

    @Test
    fun checksThrowOnBadValues() {
        assertThrows(NullPointerException::class.java) { notNull(null) }
        notNull(1)
        // checkNonNegative takes the name first and words its message as "size (-1) must be >= 0".
        assertEquals("size (-1) must be >= 0",
            assertThrows(IllegalArgumentException::class.java) { checkNonNegative("size", -1) }.message)
        checkNonNegative("size", 0)
        assertThrows(IllegalArgumentException::class.java) { checkArgument("bad", false) }
        checkArgument("good", true)
        checkToIndex(3, 3)
        // A to-index equal to the size passes, and one past it throws.
        assertThrows(IndexOutOfBoundsException::class.java) { checkToIndex(4, 3) }
        val negative = assertThrows(IllegalArgumentException::class.java) { capacityFor(-1) }
        assertTrue(negative.message!!.contains("expectedSize"))
    }

    @Test
    fun errorsBecomeListsForAChannel() {
        assertEquals(listOf("code", "message", "details"), errorToList(FlutterError("code", "message", "details")))
        assertEquals(listOf("code", "message", 1), exceptionToList(PlatformError("code", "message", 1)))
        val other = IllegalStateException("broken")
        for (list in listOf(errorToList(other), exceptionToList(other))) {
            // Any other throwable becomes its toString, its simple class name and a string
            // starting "Cause: null, Stacktrace: ".
            assertEquals(other.toString(), list[0])
            assertEquals("IllegalStateException", list[1])
            assertTrue((list[2] as String).startsWith("Cause: null, Stacktrace: "))
        }
        // errorDetails puts the class name before toString, the reverse of the list above.
        assertEquals(listOf("IllegalStateException", other.toString()), errorDetails(other).take(2))
        val connection = createConnectionError("images")
        // createConnectionError names the channel in its message, under the code channel-error.
        assertEquals("channel-error", connection.code)
        assertEquals("Unable to establish connection on channel: images.", connection.message)
    }

    @Test
    fun viewTreeIsSearchedDepthFirst() {
        val context = RuntimeEnvironment.getApplication()
        val root = LinearLayout(context)
        val nested = FrameLayout(context)
        val text = TextView(context)
        nested.addView(text)
        root.addView(nested)
        root.addView(Button(context))
        val visited = ArrayList<View>()
        // root holds nested, which holds text, and then a Button; the search must stop at text and
        // never visit the button.
        assertTrue(anyViewMatches(root) { visited.add(it); it is TextView })
        assertEquals(listOf(root, nested, text), visited)
        assertFalse(anyViewMatches(root) { it is ImageView })
        // A null root gives false even for a predicate that accepts everything.
        assertFalse(anyViewMatches(null) { true })
    }
}
