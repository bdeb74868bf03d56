package app.drawable;

/**
 * The common type of the touch regions that DrawableUtils.submitTouchRegions takes.
 */
public abstract class TouchRegionBase {

    public final long end;
    public final short value;

    protected TouchRegionBase(long end, short value) {
        this.end = end;
        this.value = value;
    }
}
