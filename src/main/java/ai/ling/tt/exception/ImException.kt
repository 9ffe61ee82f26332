package ai.ling.tt.exception

/**
 * A failure of the IM layer, handed to the error handler set on ImManager.
 */
class ImException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
