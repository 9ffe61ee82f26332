/*
 * Acts as the chat list adapter. On creation it attaches itself to the layout's RecyclerView,
 * sends the editor's text through send, and passes a callback to ImRecordRepo.loadImMsgs that
 * replaces the whole list and scrolls to its end. Sending goes through the companion: a new entity
 * is saved as sending, sent through ImMessageManager to the robot, and updated on the main thread
 * when the channel reports success or failure. Each row gets a chat or emotion item view according
 * to its type, and each item's menu can resend, delete or copy.
 */
package ai.ling.luka.app.unit.im

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.ImRecordRepo
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.view.emotionkeyboard.ChatListSoftInputLayout
import ai.ling.luka.app.view.item.im.BaseImItem
import ai.ling.luka.app.view.item.im.ChatImItem
import ai.ling.luka.app.view.item.im.EmotionImItem
import ai.ling.audio.TTMessage
import ai.ling.nim.ImManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import java.util.UUID
import org.jetbrains.anko.runOnUiThread

/**
 * The IM chat's timeline: the user's messages as the database holds them (the list follows every
 * change), and the editor's text sent as a chat message.
 */
class ImMsgList(private val layout: ChatListSoftInputLayout) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by each load callback and never changed in place.
     */
    private var messages: List<ImMsgEntity> = emptyList()

    init {
        layout.chatList.adapter = this
        layout.onSendText = { send(ImMsgEntity.TYPE.CHAT.type, it) }
        ImRecordRepo.loadImMsgs {
            messages = it
            notifyDataSetChanged()
            layout.chatList.scrollToPosition(it.size - 1)
        }
    }

    override fun getItemCount() = messages.size

    /**
     * Emotion messages use view type 1; every other type, including unknown ones, uses 0 and a
     * chat item.
     */
    override fun getItemViewType(position: Int) = if (messages[position].type == ImMsgEntity.TYPE.EMOTION.type) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = if (viewType == 1) EmotionImItem(parent.context) else ChatImItem(parent.context)
        item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The inline resend button and the menu's resend entry both call the companion's resend.
        item.onReSendBtnClick = ::resend
        item.onMenuReSendClick = ::resend
        // Deletion goes straight to ImRecordRepo by the message id.
        item.onMenuDeleteClick = { ImRecordRepo.deleteImMsgById(it) }
        item.onMenuCopyClick = {
            val clipboard = parent.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.primaryClip = ClipData.newPlainText(it.type, it.message)
        }
        // No holder fields are needed because binding goes through the item view itself.
        return object : RecyclerView.ViewHolder(item) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as BaseImItem).bindTimeline(messages, position)
    }

    companion object {
        /**
         * Kept as sending, then sent to the robot as a TT "chat" or "emotion" message; the
         * robot's receipt marks it sent, no receipt marks it failed.
         */
        fun send(type: String, message: String) {
            // Each message gets a random UUID, so two identical texts are kept as separate
            // records.
            resend(ImMsgEntity(UUID.randomUUID().toString()).also {
                it.type = type
                it.message = message
                it.userId = UserRepository.userEntity?.userId ?: ""
                it.timestamp = System.currentTimeMillis()
            })
        }

        fun resend(entity: ImMsgEntity) {
            // The entity is marked sending and saved before the network call, so the row shows as
            // pending even if the callback arrives quickly.
            entity.status = ImMsgEntity.STATUS.SENDING.status
            ImRecordRepo.saveImMsgAsync(entity)
            val callback = object : ImManager.SendCallback {
                override fun onSendSuccess(message: TTMessage?) = update(ImMsgEntity.STATUS.SUCCESS)

                override fun onSendFailure(message: TTMessage?, code: Int, errMsg: String?) = update(ImMsgEntity.STATUS.FAILURE)

                // A timeout is reported on the channel's own thread; the database is written from
                // the main one.
                private fun update(status: ImMsgEntity.STATUS) = PbrApplication.instance.runOnUiThread {
                    // The status is written onto the same entity object before the repository is
                    // refreshed with it.
                    entity.status = status.status
                    ImRecordRepo.refreshImMsgs(entity)
                }
            }
            // This is null when no robot is known, and it is passed on as it is.
            val robot = UserRepository.robot?.accid
            // Only the emotion type goes through sendEmotion; every other type is sent as chat.
            if (entity.type == ImMsgEntity.TYPE.EMOTION.type) {
                ImMessageManager.sendEmotion(robot, entity.message, callback)
            } else {
                ImMessageManager.sendChat(robot, entity.message, callback)
            }
        }
    }
}
