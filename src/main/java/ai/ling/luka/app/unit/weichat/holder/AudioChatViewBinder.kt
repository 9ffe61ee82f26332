/*
 * Binds voice-message rows of a chat list and controls their playback and resend. A click on the
 * bubble goes through the shared ChatAudioManager, whose currentModel records which item is
 * playing. Each item's playing flag is then read back by bind, on the rebind that
 * notifyDataSetChanged triggers, to start or stop the voice animation. The item's send state picks
 * which of three indicators is shown. The failure icon resends the message, and the long-press
 * menu does so by clicking that icon.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.ChatAudioManager
import ai.ling.luka.app.unit.weichat.model.AudioChatModel
import ai.ling.luka.app.unit.weichat.model.State
import ai.ling.luka.app.utils.ChatMessageSender
import ai.ling.skel.view.CircleImageView
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder
import me.kareluo.ui.OptionMenu
import me.kareluo.ui.OptionMenuView
import me.kareluo.ui.PopupMenuView
import org.jetbrains.anko.dip
import org.jetbrains.anko.image

class AudioChatViewBinder : ItemViewBinder<AudioChatModel, AudioChatViewBinder.AudioChatViewHolder>() {

    /**
     * Created once per binder and shared by every row it creates; its click listener is swapped on
     * each long press.
     */
    private var menu: PopupMenuView? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AudioChatViewHolder {
        // Only the first holder creation builds the menu; later holders reuse it.
        if (menu == null) {
            menu = PopupMenuView(parent.context, R.layout.layout_menu_item_ios)
            menu?.apply {
                setMenuItems(listOf(OptionMenu("重发")))
            }
        }
        val view = inflater.inflate(R.layout.item_audio, parent, false)
        val holder = AudioChatViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: AudioChatViewHolder, item: AudioChatModel) {
        holder.bind(item)
        // The listener picks one of three cases. If nothing is playing, this item starts. If this
        // item is the current model, it stops. If another item is playing, that one stops and this
        // one starts. Comparing with currentModel is what tells the last two cases apart.
        holder.contentView.setOnClickListener {
            if (!ChatAudioManager.isPlaying()) {
                ChatAudioManager.play(item.path)
                ChatAudioManager.start()
                ChatAudioManager.currentModel = item
                item.playing = true
                adapter.notifyDataSetChanged()
            } else {
                if (item == ChatAudioManager.currentModel) {
                    ChatAudioManager.stop()
                    item.playing = false
                    adapter.notifyDataSetChanged()
                } else {
                    ChatAudioManager.stop()
                    // The old model's flag is cleared before switching, so only one row shows the
                    // animation after the refresh.
                    ChatAudioManager.currentModel?.playing = false
                    adapter.notifyDataSetChanged()
                    ChatAudioManager.play(item.path)
                    ChatAudioManager.currentModel = item
                    ChatAudioManager.start()
                    item.playing = true
                    adapter.notifyDataSetChanged()
                }
            }
        }
        holder.sendFailView.setOnClickListener {
            // The state is set to SENDING first, so the refresh shows the loading indicator while
            // the resend runs.
            item.state = State.SENDING
            adapter.notifyDataSetChanged()
            ChatMessageSender.sendAudioMessage("YOUR_APP_ID", item, true)
        }
        // A long press opens the menu, whose one entry resends as the failure icon does.
        holder.contentView.setOnLongClickListener { view ->
            menu?.setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener { _, _ ->
                holder.sendFailView.performClick()
                true
            })
            menu?.show(view)
            true
        }

    }

    inner class AudioChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarImage = itemView.findViewById<View>(R.id.my_circle_image) as CircleImageView
        private val durationText = itemView.findViewById<View>(R.id.second_text) as AppCompatTextView

        private val voiceImage = itemView.findViewById<View>(R.id.voice_image) as AppCompatImageView

        private val loadingView = itemView.findViewById<View>(R.id.chat_loading)

        val sendFailView = itemView.findViewById<View>(R.id.chat_sending_fail)

        private val sendSuccessView = itemView.findViewById<View>(R.id.chat_sending_success)

        private val paddingView = itemView.findViewById<View>(R.id.padding_view)

        val contentView = itemView.findViewById<View>(R.id.content)

        /**
         * Fills the recycled holder from the item; every view is set on each call, so nothing from
         * an earlier row stays visible.
         */
        fun bind(item: AudioChatModel) {
            avatarImage.setImageUrl(item.url)
            if (item.playing) {
                startVoiceAnimation()
            } else {
                stopVoiceAnimation()
            }
            // audioDuration is in milliseconds and is cut to whole seconds; for example, 3500
            // gives 3 and the text "3'".
            durationText.text = "${(item.audioDuration / 1000).toInt()}\'"
            val params = paddingView.layoutParams
            val width = params.width

            // The padding grows by 1dp per second of audio, on top of a 10dp base
            if (width != paddingView.context.dip((item.audioDuration / 1000).toInt() * 1 + 10)) {
                params.width = voiceImage.context.dip((item.audioDuration / 1000).toInt() * 1 + 10)
            }

            // All indicators are hidden first, so that only the one matching the current state
            // ends up visible.
            loadingView.visibility = View.GONE
            sendFailView.visibility = View.GONE
            sendSuccessView.visibility = View.GONE

            when (item.state) {
                State.SENDING -> {
                    loadingView.visibility = View.VISIBLE
                    (loadingView.background as AnimationDrawable).start()
                    // Binding a row that is in the SENDING state also starts the send for that
                    // item.
                    ChatMessageSender.sendAudioMessage("YOUR_APP_ID", item)
                }
                State.FAIL -> sendFailView.visibility = View.VISIBLE
                State.SUCCESS -> sendSuccessView.visibility = View.VISIBLE
            }
        }

        /**
         * Both animation helpers need the voice image to hold an AnimationDrawable; any other
         * drawable makes the cast throw.
         */
        fun startVoiceAnimation() {
            (voiceImage.image as AnimationDrawable).start()
        }

        fun stopVoiceAnimation() {
            (voiceImage.image as AnimationDrawable).stop()
        }

    }

}
