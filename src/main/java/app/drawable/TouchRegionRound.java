package app.drawable;

public class TouchRegionRound extends TouchRegionBase {

    public final long start;

    public TouchRegionRound(long start, long end, short value) {
        super(end, value);
        this.start = start;
    }
}
