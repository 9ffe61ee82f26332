package ai.ling.audio

interface TTHandlers {

    /**
     * Sends a message of type with the JSON value msg to target; onTTSucceed gets the reply whose
     * resp_to_id is the sent id, onTTFailed the failure. Returns the sent message.
     */
    fun sendMessage(
        target: String,
        type: String,
        msg: String,
        responseToMessageId: String,
        onTTSucceed: (TTMessage) -> Unit,
        onTTFailed: (TTMessage, TTError) -> Unit
    ): TTMessage

    /**
     * Hands each incoming message that is not a reply to onReceiveTT; false means not handled.
     */
    fun observeMessages(onReceiveTT: (TTMessage) -> Boolean)

    // No-op handlers: the filter accepts nothing, the callbacks ignore their input.
    class DefaultHandlers {
        val messageFilter: (message: TTMessage) -> Boolean = { false }
        val onMessage: (message: TTMessage) -> Unit = { }
        /**
         * Errors are swallowed silently; supply another handler to see failures.
         */
        val onError: (message: TTMessage, e: TTError) -> Unit = { _, _ -> }
    }
}
