package app.drawable;

public class TouchRegionPath extends TouchRegionBase {

    public final long start;

    public TouchRegionPath(long start, long end, short value) {
        super(end, value);
        this.start = start;
    }
}
