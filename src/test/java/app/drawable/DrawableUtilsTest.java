/*
 * Robolectric tests that pin down how DrawableUtils handles touch regions, quiet closing, themed
 * resource caches, layout direction, long-pair blocks, item groups, tint and wrapping.
 * TintedDrawable records the tint and mode it receives, so a test can see a call pass through a
 * wrapper. The wrap test overwrites the static SDK_INT and restores it in finally, so later tests
 * keep the real level.
 */
package app.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.LongSparseArray;
import android.view.View;

import compat.DrawableWrapperImpl;
import data.LongPairArray;
import items.ItemSet;
import media.ByteReader;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawableUtilsTest {

    /** Records the tint that reaches it, and is projected. */
    static class TintedDrawable extends ColorDrawable {
        /**
         * Drawable.setTint(int) passes a one-colour ColorStateList to setTintList, so a plain
         * colour tint also ends up here.
         */
        ColorStateList tint;
        PorterDuff.Mode mode;

        @Override
        public void setTintList(ColorStateList tint) {
            this.tint = tint;
        }

        @Override
        public void setTintMode(PorterDuff.Mode mode) {
            this.mode = mode;
        }

        @Override
        public boolean isProjected() {
            // Always true, so a true from a wrapper shows that the call reached this drawable.
            return true;
        }
    }

    @Test
    public void touchRegionsAreLookedUpByPackedKey() {
        // Regions 1 to 3 span packInts(n, 0) to packInts(n, 9), so packInts(n, 5) hits each of
        // them; the trailing string must simply be skipped.
        ArrayList<Object> regions = new ArrayList<>(Arrays.asList(
                new TouchRegionRect(DrawableUtils.packInts(1, 0), DrawableUtils.packInts(1, 9), (short) 1),
                new TouchRegionOval(DrawableUtils.packInts(2, 0), DrawableUtils.packInts(2, 9), (short) 2),
                new TouchRegionPath(DrawableUtils.packInts(3, 0), DrawableUtils.packInts(3, 9), (short) 3),
                new TouchRegionRound(DrawableUtils.packInts(4, 0), DrawableUtils.packInts(4, -1), (short) 4),
                "dropped"));
        DrawableUtils.submitTouchRegions(regions);
        for (int v = 1; v <= 4; v++) {
            assertEquals(v, DrawableUtils.lookupShort(DrawableUtils.packInts(v, 5)));
        }
        // Region 4 ends at packInts(4, -1), and the test expects both packInts(4, 5) and
        // packInts(4, -2) to fall inside it.
        assertEquals(4, DrawableUtils.lookupShort(DrawableUtils.packInts(4, -2)));
        // packInts(1, 10) is one past the end of region 1, so there is no match and the result is
        // -1.
        assertEquals(-1, DrawableUtils.lookupShort(DrawableUtils.packInts(1, 10)));

        // An empty submission is expected to keep the old table.
        DrawableUtils.submitTouchRegions(new ArrayList<>());
        assertEquals(1, DrawableUtils.lookupShort(DrawableUtils.packInts(1, 5)));
        DrawableUtils.submitTouchRegions(new ArrayList<>(List.of(
                new TouchRegionRect(0, 1, (short) 9))));
        // The new region spans only keys 0 to 1, so the old key no longer matches.
        assertEquals(-1, DrawableUtils.lookupShort(DrawableUtils.packInts(1, 5)));
    }

    @Test
    public void closeQuietlyClosesAndIgnoresFailures() {
        boolean[] closed = {false};
        DrawableUtils.closeQuietly(() -> closed[0] = true);
        assertTrue(closed[0]);
        // A close() that throws IOException must not escape, and a null resource must be accepted
        // too.
        DrawableUtils.closeQuietly(() -> {
            throw new IOException("ignored");
        });
        DrawableUtils.closeQuietly(null);
    }

    @Test
    public void flushThemedResourceCacheEmptiesUnthemedEntries() throws Exception {
        Constructor<?> constructor = Class.forName("android.content.res.DrawableCache").getDeclaredConstructor();
        constructor.setAccessible(true);
        // The hidden constructor is opened by reflection; put with a null theme stores the entry
        // among the unthemed ones.
        Object cache = constructor.newInstance();
        ReflectionHelpers.callInstanceMethod(Class.forName("android.content.res.ThemedResourceCache"), cache, "put",
                ReflectionHelpers.ClassParameter.from(long.class, 1L),
                ReflectionHelpers.ClassParameter.from(Resources.Theme.class, null),
                ReflectionHelpers.ClassParameter.from(Object.class, new ColorDrawable().getConstantState()),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Field field = Class.forName("android.content.res.ThemedResourceCache").getDeclaredField("mUnthemedEntries");
        field.setAccessible(true);
        assertEquals(1, ((LongSparseArray<?>) field.get(cache)).size());

        DrawableUtils.flushThemedResourceCache(cache);
        assertEquals(0, ((LongSparseArray<?>) field.get(cache)).size());
    }

    @Test
    public void layoutDirectionIsSetAndRead() {
        Drawable drawable = new ColorDrawable();
        DrawableUtils.setLayoutDirection2(drawable, View.LAYOUT_DIRECTION_RTL);
        assertEquals(View.LAYOUT_DIRECTION_RTL, DrawableUtils.getLayoutDirection2(drawable));
    }

    @Test
    public void readLongPairsStopsAtMinusOneAndEndsAtBlockEnd() {
        // 63 bytes: one lead byte, an int body length of 54 (three 18-byte slots of long key, long
        // value and short), the body, then a trailing int.
        ByteBuffer block = ByteBuffer.allocate(1 + 4 + 3 * 18 + 4);
        block.put((byte) 0).putInt(3 * 18);
        // Slot one holds key 7, value 70 and a zero short; slot two starts with key -1, which must
        // end the list.
        block.putLong(7).putLong(70).putShort((short) 0).putLong(-1);
        // Jumps to byte 59, just past the body, and leaves the rest of the body zero.
        block.position(1 + 4 + 3 * 18);
        block.putInt(99);
        ByteReader reader = new ByteReader(block.array());

        LongPairArray pairs = DrawableUtils.readLongPairs(reader);
        assertArrayEquals(new long[] {7}, pairs.keys);
        assertArrayEquals(new long[] {70}, pairs.values);
        // Reading 99 here shows the reader was left at the end of the block, not just after the -1
        // key.
        assertEquals(99, reader.readInt());
    }

    @Test
    public void combineGroupsMergesNamedGroups() {
        ItemSet a = new ItemSet();
        a.add("a");
        ItemSet b = new ItemSet();
        b.add("b");
        Map<String, ItemSet> groups = Map.of("a", a, "b", b);
        HashSet<Object> both = new HashSet<>(List.of("a", "b"));

        // A single name gives back that group itself, not a copy.
        assertSame(a, DrawableUtils.combineGroups(null, new String[] {"a"}, groups));
        ItemSet combined = DrawableUtils.combineGroups(null, new String[] {"a", "b"}, groups);
        assertNotSame(a, combined);
        assertEquals(both, combined);
        // No names and no target give null.
        assertNull(DrawableUtils.combineGroups(null, new String[0], groups));

        ItemSet target = new ItemSet();
        // A target receives the merged groups and is itself returned.
        assertSame(target, DrawableUtils.combineGroups(target, new String[] {"b"}, groups));
        assertEquals(new HashSet<>(List.of("b")), target);
        DrawableUtils.combineGroups(target, new String[] {"a", "b"}, groups);
        assertEquals(both, target);
        assertEquals(new HashSet<>(List.of("a")), a);
    }

    @Test
    public void tintReachesTheDrawable() {
        TintedDrawable drawable = new TintedDrawable();
        DrawableUtils.setTint(drawable, Color.RED);
        assertEquals(Color.RED, drawable.tint.getDefaultColor());
        ColorStateList blue = ColorStateList.valueOf(Color.BLUE);
        DrawableUtils.setTintList(drawable, blue);
        assertSame(blue, drawable.tint);
        DrawableUtils.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
        assertEquals(PorterDuff.Mode.MULTIPLY, drawable.mode);
    }

    @Test
    public void wrapDrawableWrapsOnlyBeforeM() {
        Drawable drawable = new TintedDrawable();
        // The drawable comes back unwrapped at the runner's SDK, so this test expects that SDK to
        // be M or later.
        assertSame(drawable, DrawableUtils.wrapDrawable(drawable));

        int sdk = Build.VERSION.SDK_INT;
        // LOLLIPOP_MR1 is API 22, the level just before M, where wrapping is expected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            Drawable wrapped = DrawableUtils.wrapDrawable(drawable);
            assertTrue(wrapped instanceof DrawableWrapperImpl);
            assertSame(wrapped, DrawableUtils.wrapDrawable(wrapped));
            DrawableUtils.setTint(wrapped, Color.GREEN);
            assertEquals(Color.GREEN, ((TintedDrawable) drawable).tint.getDefaultColor());
            // DrawableWrapperImpl answers false unless its reflective isProjected lookup is set,
            // so true here means the lookup succeeded and reached TintedDrawable.
            assertTrue(wrapped.isProjected());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
