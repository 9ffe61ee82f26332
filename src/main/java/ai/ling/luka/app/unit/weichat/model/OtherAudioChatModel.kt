/*
 * Voice message with url, file path, Int duration and playing flag, but no send state.
 */
package ai.ling.luka.app.unit.weichat.model

class OtherAudioChatModel(
    var url: String,
    var filePath : String,
    var audioDuration : Int,
    playing: Boolean,
    timestamp: Long = System.currentTimeMillis()
):BaseChatModel(playing, timestamp)
