package ai.ling.luka.app.unit.im

import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.view.GuideMessage
import ai.ling.luka.app.view.emotionkeyboard.ChatListSoftInputLayout

/**
 * A picked emotion is sent to the robot; the panel closes so the new message shows.
 */
class EmotionItemClickHandler(private val layout: ChatListSoftInputLayout) : (GuideMessage) -> Unit {
    override fun invoke(emotion: GuideMessage) {
        ImMsgList.send(ImMsgEntity.TYPE.EMOTION.type, emotion.message)
        layout.hidePanel()
    }
}
