package app.drawable;

import java.util.ArrayList;

/**
 * Holds the touch-region table that DrawableUtils fills and looks keys up in.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /**
     * Replaced whole and volatile, so a reader that took the array sees one complete table; empty
     * at first, so every lookup gives -1.
     */
    public volatile TouchRegion[] table = new TouchRegion[0];

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Gives the value of the first region that holds key, or -1 where none does. */
    public static short lookup(TouchRegion[] table, long key) {
        for (TouchRegion region : table) {
            // Both bounds are included, and where regions overlap, the one earlier in the table
            // wins.
            if (key >= region.start && key <= region.end) {
                return region.value;
            }
        }
        return -1;
    }

    /** Replaces the table with the given regions. */
    public void update(ArrayList<TouchRegion> regions) {
        table = regions.toArray(new TouchRegion[0]);
    }
}
