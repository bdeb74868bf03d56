package scope

/**
 * A context made of elements, each found by its key.
 */
interface ScopeContext
