/*
 * Emotion message with url and type, no send state, timestamped now by default.
 */
package ai.ling.luka.app.unit.weichat.model

class OtherEmotionChatModel (
    var url: String,
    var type: String,
    timestamp: Long = System.currentTimeMillis()
): BaseModel(timestamp)
