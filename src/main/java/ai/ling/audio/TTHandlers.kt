package ai.ling.audio

interface TTHandlers {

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
