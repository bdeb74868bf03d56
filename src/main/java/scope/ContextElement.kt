package scope

/**
 * A context of one element, found by its key.
 */
interface ContextElement : ScopeContext {
    /**
     * A lookup by key finds this element by comparing against this value.
     */
    val key: ContextKey
}
