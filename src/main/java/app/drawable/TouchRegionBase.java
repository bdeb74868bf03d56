package app.drawable;

/**
 * The common type of the touch regions that DrawableUtils.submitTouchRegions takes.
 */
public abstract class TouchRegionBase {

    public final long start;
    public final long end;
    public final short value;

    /**
     * Bounds are inclusive, as in TouchRegion, which carries the same three fields.
     */
    protected TouchRegionBase(long start, long end, short value) {
        this.start = start;
        this.end = end;
        this.value = value;
    }
}
