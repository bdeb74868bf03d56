/*
 * Empties a LongSparseArray of cache entries in place.
 */
package resources;

import android.util.LongSparseArray;

public final class ThemedCacheHelper {

    private ThemedCacheHelper() {
    }

    public static void clear(LongSparseArray<?> entries) {
        entries.clear();
    }
}
