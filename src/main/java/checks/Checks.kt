package checks

object Checks {

    /** Throws IllegalArgumentException, naming the value, where it is negative. */
    fun checkNonnegative(value: Int, name: String) {
        // The message is built only on failure, such as "size cannot be negative but was: -1".
        require(value >= 0) { "$name cannot be negative but was: $value" }
    }
}
