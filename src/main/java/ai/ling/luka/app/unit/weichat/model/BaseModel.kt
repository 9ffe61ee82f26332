package ai.ling.luka.app.unit.weichat.model

/**
 * A row of the chat list. failCount counts the resends ChatMessageSender has made of it.
 */
open class BaseModel(var timestamp: Long) {
    var failCount: Int = 0
}
