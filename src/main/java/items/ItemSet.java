package items;

import java.util.LinkedHashSet;

/**
 * A set of items, in the order they were added.
 */
public class ItemSet extends LinkedHashSet<Object> {

    /** Adds the other set's items. */
    public void merge(ItemSet other) {
        // Items already present keep their place; new ones go at the end, in other's order.
        addAll(other);
    }
}
