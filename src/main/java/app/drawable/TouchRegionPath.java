/*
 * A path touch region, passing its key range and value up to TouchRegionBase.
 */
package app.drawable;

public class TouchRegionPath extends TouchRegionBase {

    public TouchRegionPath(long start, long end, short value) {
        super(start, end, value);
    }
}
