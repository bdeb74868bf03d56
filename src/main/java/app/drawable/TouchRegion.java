package app.drawable;

/**
 * Maps the keys from start to end, both included, to value.
 */
public class TouchRegion {

    public final long start;
    public final long end;
    public final short value;

    /**
     * Nothing checks that start is at most end; where it isn't, the region matches no key.
     */
    public TouchRegion(long start, long end, short value) {
        this.start = start;
        this.end = end;
        this.value = value;
    }
}
