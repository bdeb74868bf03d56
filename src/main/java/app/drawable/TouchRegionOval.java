/*
 * An oval touch region that passes its key range and value to TouchRegionBase.
 */
package app.drawable;

public class TouchRegionOval extends TouchRegionBase {

    public TouchRegionOval(long start, long end, short value) {
        super(start, end, value);
    }
}
