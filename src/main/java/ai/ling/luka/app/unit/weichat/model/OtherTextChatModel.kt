/*
 * Text message with url and text, no send state, timestamped now by default.
 */
package ai.ling.luka.app.unit.weichat.model

class OtherTextChatModel(
    var url: String,
    var text: String,
    timestamp: Long = System.currentTimeMillis()
) : BaseModel(timestamp)
