/*
 * Holds an emotion message with url, type and mutable send state.
 */
package ai.ling.luka.app.unit.weichat.model

class EmotionChatModel(val url: String, val type: String, var state: State,  timestamp: Long) :
    BaseModel(timestamp) {
}
