package data;

/**
 * Key/value pairs of longs; keys[i] goes with values[i].
 */
public class LongPairArray {

    public final long[] keys;
    public final long[] values;
    /** The byte size of one key with its value. */
    public final int entrySize;

    /**
     * The arrays are stored, not copied, so changes made through them show here.
     */
    public LongPairArray(long[] keys, long[] values, int entrySize) {
        this.keys = keys;
        this.values = values;
        this.entrySize = entrySize;
    }
}
