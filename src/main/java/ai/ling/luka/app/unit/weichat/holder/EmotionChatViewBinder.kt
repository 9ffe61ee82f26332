/*
 * Binds emotion-message rows: an avatar, an emotion icon and its label looked up by the item's
 * type, and a send-state indicator. The lookup table is a single EmotionItems shared by all
 * holders of this binder. A click on the failure icon sends the emotion again. A row bound while
 * in the SENDING state starts a send too.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.EmotionItems
import ai.ling.luka.app.unit.weichat.model.EmotionChatModel
import ai.ling.luka.app.unit.weichat.model.State
import ai.ling.luka.app.utils.ChatMessageSender
import ai.ling.skel.view.CircleImageView
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder

class EmotionChatViewBinder : ItemViewBinder<EmotionChatModel, EmotionChatViewBinder.EmotionChatViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmotionChatViewHolder {
        val view = inflater.inflate(R.layout.item_emotion, parent, false)
        val holder = EmotionChatViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: EmotionChatViewHolder, item: EmotionChatModel) {
        holder.bind(item)
        // The state is set to FAIL and the list refreshed before the send is called. The success
        // and failure callbacks passed in are both empty.
        holder.sendFailView.setOnClickListener {
            item.state = State.FAIL
            adapter.notifyDataSetChanged()
            ChatMessageSender.sendEmotionMessage(item,{
            },{item1, _,_ ->
            })

        }

    }


    inner class EmotionChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarImage = itemView.findViewById<View>(R.id.my_circle_image) as CircleImageView


        private val emotionImage = itemView.findViewById<View>(R.id.img)
        private val textView = itemView.findViewById<View>(R.id.text) as AppCompatTextView

        private val loadingView = itemView.findViewById<View>(R.id.chat_loading)

        val sendFailView = itemView.findViewById<View>(R.id.chat_sending_fail)

        private val sendSuccessView = itemView.findViewById<View>(R.id.chat_sending_success)

        /**
         * Icon and label come from the entry for item.type. If there is no entry, the block is
         * skipped, and the image and text keep whatever they held before.
         */
        fun bind(item: EmotionChatModel) {
            avatarImage.setImageUrl(item.url)
            emotionUtil.items[item.type]?.apply {
                emotionImage.setBackgroundResource(iconRes)
                textView.setText(nameRes)
            }
            // The indicators are reset before the state decides which one shows, because holders
            // are reused across rows.
            loadingView.visibility = View.GONE
            sendFailView.visibility = View.GONE
            sendSuccessView.visibility = View.GONE
            when (item.state) {
                State.SENDING -> {
                    loadingView.visibility = View.VISIBLE
                    (loadingView.background as AnimationDrawable).start()
                    // Sends the emotion whenever a row in the SENDING state is bound; both
                    // callbacks passed here are empty.
                    ChatMessageSender.sendEmotionMessage(item,{

                    },{item, _,_ ->

                    })
                }
                State.FAIL -> sendFailView.visibility = View.VISIBLE
                State.SUCCESS -> sendSuccessView.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Built on first use by a bind and then shared by every holder of this binder.
     */
    val emotionUtil by lazy {
        EmotionItems()
    }
}
