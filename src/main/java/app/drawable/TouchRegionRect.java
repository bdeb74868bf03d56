package app.drawable;

public class TouchRegionRect extends TouchRegionBase {

    public final long start;

    public TouchRegionRect(long start, long end, short value) {
        super(end, value);
        this.start = start;
    }
}
