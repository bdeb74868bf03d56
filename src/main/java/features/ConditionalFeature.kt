package features

/**
 * A feature that is there only under some condition.
 */
interface ConditionalFeature
