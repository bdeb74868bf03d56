/*
 * Static helpers for packing ints into a long, reading a block of long key/value pairs from a
 * ByteReader, merging named ItemSets, turning touch-region shapes into TouchRegion entries for
 * CacheManager, and Drawable compatibility shims. Each reflective lookup caches its Class, Field
 * or Method in a static field, and a matching boolean flag records that the lookup was tried, so a
 * failed lookup is never retried. When a reflective invoke fails, the cached Method is cleared,
 * and later calls go straight to the fallback result. On API 23 and above, the layout-direction
 * and wrapping helpers skip reflection entirely. Only lookupShort and submitTouchRegions are
 * synchronized.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.LongSparseArray;

import media.ByteReader;
import resources.ThemedCacheHelper;
import io.InputResource;
import items.ItemSet;
import data.LongPairArray;
import compat.DrawableCompatApi23;
import compat.DrawableCompatBase;
import compat.DrawableWrapperImpl;
import compat.WrappedDrawable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public abstract class DrawableUtils {

    public static Class themedResourceCacheClass;

    public static Field themedResourceField;
    public static Field unthemedEntriesField;
    public static Field unusedCacheField;
    public static Field unusedReflectField;

    public static String emptyText = "";
    public static boolean themedClassFetched;
    /**
     * Each flag like this is set after the first attempt, whether it succeeded or not, so a null
     * cached member then means "not available" rather than "not yet looked up".
     */
    public static boolean themedResourceCacheClassFetched;
    public static boolean unthemedEntriesFetched;
    public static boolean unusedCacheFetched;
    public static Method getLayoutDirectionMethod;
    public static boolean getLayoutDirectionFetched;
    public static Method setLayoutDirectionMethod;
    public static boolean setLayoutDirectionFetched;
    public static boolean unusedReflectFetched;

    /**
     * Puts v in the high 32 bits and h in the low 32 bits. Masking stops a negative h from
     * sign-extending over v. For example, packInts(1, -1) gives 0x00000001FFFFFFFF.
     */
    public static long packInts(int v, int h) {
        return ((v & 4294967295L) << 32) | ((long) h & 4294967295L);
    }

    /**
     * Reads from the CacheManager singleton's table while holding the class lock, the same lock
     * submitTouchRegions uses when it updates the cache.
     */
    public static synchronized short lookupShort(long key) {
        return CacheManager.lookup(CacheManager.getInstance().table, key);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static synchronized void submitTouchRegions(ArrayList regions) {
        ArrayList<TouchRegion> converted;
        TouchRegionBase touchRegion;
        if (regions == null || regions.isEmpty()) {
            return;
        }

        converted = new ArrayList<>(regions.size());

        Iterator it = regions.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (element instanceof TouchRegionRect) {
                // All four shape branches copy the same start, end and value fields through the
                // shared TouchRegionBase variable.
                touchRegion = (TouchRegionRect) element;
                converted.add(new TouchRegion(touchRegion.start, touchRegion.end, touchRegion.value));
            } else if (element instanceof TouchRegionOval) {
                touchRegion = (TouchRegionOval) element;
                converted.add(new TouchRegion(touchRegion.start, touchRegion.end, touchRegion.value));
            } else if (element instanceof TouchRegionPath) {
                touchRegion = (TouchRegionPath) element;
                converted.add(new TouchRegion(touchRegion.start, touchRegion.end, touchRegion.value));
            } else if (element instanceof TouchRegionRound) {
                touchRegion = (TouchRegionRound) element;
                converted.add(new TouchRegion(touchRegion.start, touchRegion.end, touchRegion.value));
            }
        }

        // The whole converted list goes to the singleton in one update call while the class lock
        // is held.
        CacheManager.getInstance().update(converted);
    }

    /**
     * A null resource is allowed, and an IOException from close is swallowed.
     */
    public static void closeQuietly(InputResource r) {
        if (r != null) {
            try {
                r.close();
            } catch (IOException expected) {
                // safe to ignore
            }
        }
    }


    /**
     * Uses reflection to clear the mUnthemedEntries LongSparseArray of the ThemedResourceCache
     * instance o. If any stage fails, it logs and returns without clearing anything.
     */
    public static void flushThemedResourceCache(Object o) {
        if (!themedResourceCacheClassFetched) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                // ThemedResourceCache does not exist on this device
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            // The flag is set even when the class is missing, so Class.forName runs at most once
            // per process.
            themedResourceCacheClassFetched = true;
        }
        if (themedResourceCacheClass == null) {
            return;
        }

        if (!unthemedEntriesFetched) {
            try {
                unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", ex);
            }
            unthemedEntriesFetched = true;
        }

        if (unthemedEntriesField == null) {
            return;
        }

        LongSparseArray unthemedEntries = null;
        try {
            unthemedEntries = (LongSparseArray) unthemedEntriesField.get(o);
        } catch (IllegalAccessException e) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e);
        }

        // The value stays null when field access failed or when the field held null, and in both
        // cases nothing is cleared.
        if (unthemedEntries != null) {
            ThemedCacheHelper.clear(unthemedEntries);
        }
    }

    /**
     * Below API 23 it calls the hidden Drawable method by reflection, and it returns 0 when that
     * method could not be found or invoked.
     */
    public static int getLayoutDirection2(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return DrawableCompatApi23.getLayoutDirection(drawable);
        }
        if (!getLayoutDirectionFetched) {
            try {
                getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
                getLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e);
            }
            getLayoutDirectionFetched = true;
        }
        if (getLayoutDirectionMethod != null) {
            try {
                return (Integer) getLayoutDirectionMethod.invoke(drawable);
            } catch (Exception e) {
                Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e);
                // The fetched flag stays true, so from here on every call returns 0 without trying
                // the lookup again.
                getLayoutDirectionMethod = null;
            }
        }
        return 0;
    }


    /**
     * Block layout: one skipped byte, an int byte count, then 18-byte entries, each an 8-byte key,
     * an 8-byte value and 2 skipped bytes. A key of -1 ends the list early, and the arrays are
     * trimmed to the entries read so far.
     */
    public static LongPairArray readLongPairs(ByteReader reader) {
        reader.skipBytes(1);
        int size = reader.readInt();
        // Computed right after the count is read, so this is the position just past the whole
        // block.
        long blockEnd = (long) reader.position + size;
        // each entry takes 18 bytes
        int len = size / 18;
        long[] keys = new long[len];
        long[] values = new long[len];
        for (int i = 0; i < len; i++) {
            long key = reader.readLong();
            if (key == -1L) {
                keys = Arrays.copyOf(keys, i);
                values = Arrays.copyOf(values, i);
                break;
            }
            keys[i] = key;
            values[i] = reader.readLong();
            reader.skipBytes(2);
        }
        // Skips whatever is left, which covers a trailing remainder and any entries after a -1
        // key. For size 40, two entries use 36 bytes and the last 4 bytes are skipped. If -1 is
        // the first key, 8 bytes have been read and 32 are skipped.
        int skip = (int) (blockEnd - reader.position);
        reader.skipBytes(skip);
        return new LongPairArray(keys, values, 16);
    }

    /**
     * With a null target, a single name returns the map's own ItemSet rather than a new one,
     * several names are merged into a fresh ItemSet, and an empty array returns null. With a
     * non-null target, every named group is merged into it in place.
     */
    public static ItemSet combineGroups(ItemSet target, String[] groupNames, Map<String, ItemSet> groupMap) {
        if (target == null) {
            if (groupNames == null) {
                return null;
            }
            if (groupNames.length == 1) {
                return groupMap.get(groupNames[0]);
            }
            if (groupNames.length > 1) {
                target = new ItemSet();
                for (String key : groupNames) {
                    ItemSet src = groupMap.get(key);
                    target.merge(src);
                }
            }
        } else if (groupNames != null) {
            // Both branches merge each named group the same way, and an empty array leaves the
            // target unchanged.
            if (groupNames.length == 1) {
                ItemSet src = groupMap.get(groupNames[0]);
                target.merge(src);
            } else if (groupNames.length > 1) {
                for (String key : groupNames) {
                    ItemSet src = groupMap.get(key);
                    target.merge(src);
                }
            }
        }
        return target;
    }

    /**
     * Below API 23, it returns true only when the reflective call succeeded. After a failure,
     * every later call returns false.
     */
    public static boolean setLayoutDirection2(Drawable drawable, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return DrawableCompatApi23.setLayoutDirection(drawable, layoutDirection);
        }
        if (!setLayoutDirectionFetched) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", Integer.TYPE);
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
            setLayoutDirectionFetched = true;
        }
        if (setLayoutDirectionMethod != null) {
            try {
                setLayoutDirectionMethod.invoke(drawable, layoutDirection);
                return true;
            } catch (Exception e) {
                Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e);
                setLayoutDirectionMethod = null;
            }
        }
        return false;
    }

    /**
     * These three tint helpers pass straight through to DrawableCompatBase with no version check.
     */
    public static void setTint(Drawable drawable, int tint) {
        DrawableCompatBase.setTint(drawable, tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        DrawableCompatBase.setTintList(drawable, tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        DrawableCompatBase.setTintMode(drawable, tintMode);
    }

    /**
     * On API 23 and above, it returns the drawable unchanged. Below that, it wraps the drawable
     * once, and a drawable that is already a WrappedDrawable is returned as is, so it never gets
     * wrapped twice.
     */
    public static Drawable wrapDrawable(Drawable drawable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return drawable;
        }

        if (!(drawable instanceof WrappedDrawable)) {
            drawable = new DrawableWrapperImpl(drawable);
            // Runs only when a new wrapper has just been built.
            DrawableWrapperImpl.prepare();
        }
        return drawable;
    }


}
