package scope

/**
 * The key of a context element.
 */
interface ContextKey
