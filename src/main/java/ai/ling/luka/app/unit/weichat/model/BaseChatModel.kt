/*
 * Adds a mutable playing flag to BaseModel, with the timestamp defaulting to now.
 */
package ai.ling.luka.app.unit.weichat.model

open class BaseChatModel(
    var playing: Boolean,
    timestamp: Long = System.currentTimeMillis()
) : BaseModel(timestamp)
