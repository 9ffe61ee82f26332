package ai.ling.audio

/**
 * One TT message as it travels in JSON (ImManager.gson writes the names with underscores:
 * from_id, resp_to_id, min_target_version...). value holds the payload as JSON text. Every field
 * has a default, so Gson fills a message through the no-argument constructor.
 */
data class TTMessage(
    val id: String = "",
    val fromId: String = "",
    val type: String = "",
    val respToId: String = "",
    val value: String = "",
    val version: Int = 1,
    val timestamp: Long = System.currentTimeMillis(),
    val minTargetVersion: Int = 1,
    val maxTargetVersion: Int = 100
)

/**
 * One piece of a TT message longer than the chunk length: the pieces of message id, in index order
 * 0 until total, join into its JSON text.
 */
data class TTMessageChunk(
    val id: String = "",
    val total: Int = 0,
    val index: Int = 0,
    val chunk: String = ""
)

/**
 * Why a TT message failed: the IM error code, or -1 when no reply came in time.
 */
data class TTError(val errorCode: Int, val errorMsg: String)

/**
 * The value of a "receipt" reply: code 0 when the receiver handled message messageId, else an
 * error with msg.
 */
data class Receipt @JvmOverloads constructor(val code: Int = 0, val messageId: String = "", val msg: String = "") {
    val isErrorOccurred: Boolean
        get() = code != 0
}
