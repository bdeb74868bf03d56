package scope

/**
 * The context with no elements.
 */
class EmptyScopeContext private constructor() : ScopeContext {

    /**
     * The private constructor leaves INSTANCE as the only empty context, so identity checks work.
     */
    companion object {
        @JvmField
        val INSTANCE = EmptyScopeContext()
    }
}
