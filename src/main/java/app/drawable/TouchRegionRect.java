/*
 * A rectangle touch region that hands its key range and value to TouchRegionBase.
 */
package app.drawable;

public class TouchRegionRect extends TouchRegionBase {

    public TouchRegionRect(long start, long end, short value) {
        super(start, end, value);
    }
}
