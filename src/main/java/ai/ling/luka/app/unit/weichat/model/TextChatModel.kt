/*
 * Holds a text message with url, content and a mutable send state.
 */
package ai.ling.luka.app.unit.weichat.model

class TextChatModel(
   var url: String, var content: String, state : State, timestamp: Long = System.currentTimeMillis()
) : BaseModel(timestamp) {
    var state :State = state
        set(value) {
            field = value
        }

    /**
     * The copy restarts as SENDING with a new timestamp.
     */
    fun clone(): TextChatModel {
        return TextChatModel(url, content, State.SENDING,  System.currentTimeMillis())
    }
}
