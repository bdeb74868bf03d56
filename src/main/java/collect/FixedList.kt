package collect

/**
 * An unchangeable list of the items it was made from.
 */
class FixedList(vararg items: Any?) : AbstractList<Any?>() {

    /**
     * The vararg array is copied, so later changes to the caller's array don't reach this list.
     */
    private val items = items.copyOf()

    override val size: Int
        get() = items.size

    override fun get(index: Int): Any? = items[index]
}
