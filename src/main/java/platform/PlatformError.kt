package platform

/**
 * An error with a code, a message and details, as a platform call reports it.
 */
class PlatformError(val code: String, message: String?, val details: Any?) : RuntimeException(message)
