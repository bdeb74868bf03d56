/*
 * A rounded touch region that passes its key range and value to TouchRegionBase.
 */
package app.drawable;

public class TouchRegionRound extends TouchRegionBase {

    public TouchRegionRound(long start, long end, short value) {
        super(start, end, value);
    }
}
