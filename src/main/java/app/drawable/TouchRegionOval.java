package app.drawable;

public class TouchRegionOval extends TouchRegionBase {

    public final long start;

    public TouchRegionOval(long start, long end, short value) {
        super(end, value);
        this.start = start;
    }
}
