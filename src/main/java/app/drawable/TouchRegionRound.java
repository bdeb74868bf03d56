package app.drawable;

public class TouchRegionRound extends TouchRegionBase {

    public final long extent;

    public TouchRegionRound(long end, long extent, short value) {
        super(end, value);
        this.extent = extent;
    }
}
