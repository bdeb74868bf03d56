package messages

/**
 * An error with a code, a message and details, as a channel sends it.
 */
class FlutterError(val code: String, message: String?, val details: Any?) : RuntimeException(message)
