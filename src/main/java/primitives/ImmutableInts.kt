/*
 * A List<Int> over the given IntArray, which is held without copying; EMPTY is one shared
 * zero-length instance.
 */
package primitives

/**
 * An unchangeable list of ints.
 */
class ImmutableInts(private val values: IntArray) : AbstractList<Int>() {

    override val size: Int
        get() = values.size

    override fun get(index: Int): Int = values[index]

    companion object {
        @JvmField
        val EMPTY = ImmutableInts(IntArray(0))
    }
}
