/*
 * Holds a voice message with its url, local path, duration, playing flag and mutable send state.
 */
package ai.ling.luka.app.unit.weichat.model

class AudioChatModel(
    val url: String,
    val path: String,
    var audioDuration: Long,
   playing: Boolean,
   state : State,
    timestamp: Long
) :
    BaseChatModel(playing, timestamp){
    var state: State = state
        set(value) {
            field = value
        }

    /**
     * The copy keeps url, path and duration but starts again as SENDING, not playing, with the
     * current time.
     */
    fun clone(): AudioChatModel {
        return AudioChatModel(url, path, audioDuration, false, State.SENDING, System.currentTimeMillis())
    }
}
