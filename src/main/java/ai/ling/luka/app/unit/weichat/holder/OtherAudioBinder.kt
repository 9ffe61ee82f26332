/*
 * Shows an incoming voice message row with the sender's avatar, a speaker animation and a duration
 * label. The animation runs only while the model's playing flag is set, and the label's left
 * margin grows with the clip length. A tap on the bubble works through the shared
 * ChatAudioManager, which tracks one currentModel. The binder sets the playing flags on the
 * models, then asks the adapter to rebind every row so each animation matches its flag.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.ChatAudioManager
import ai.ling.luka.app.unit.weichat.RecycleviewHelper
import ai.ling.luka.app.unit.weichat.model.OtherAudioChatModel
import ai.ling.skel.view.CircleImageView
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.dip

class OtherAudioBinder : ItemViewBinder<OtherAudioChatModel, OtherAudioBinder.OtherAudioViewHolder>() {

  /**
   * Looks up the views once per inflated row, so each rebind of a recycled row reuses them without
   * searching again.
   */
  class OtherAudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar = itemView.findViewById<View>(R.id.circleImage) as CircleImageView
    val voiceImage = itemView.findViewById<View>(R.id.voice_image) as ImageView
    val durationText = itemView.findViewById<View>(R.id.second_text) as TextView
    val contentView = itemView.findViewById<View>(R.id.content)
  }

  override fun onBindViewHolder(holder: OtherAudioViewHolder, item: OtherAudioChatModel) {
    bind(holder, item)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherAudioViewHolder {
    return createViewHolder(inflater, parent)
  }

  protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherAudioViewHolder {
    val root = inflater.inflate(R.layout.item_other_audio, parent, false)
    return OtherAudioViewHolder(root)
  }

  protected fun bind(holder: OtherAudioViewHolder, item: OtherAudioChatModel) {
    holder.avatar.setImageUrl(item.url)


    // The cast needs voice_image's background in item_other_audio to be an AnimationDrawable. Rows
    // are recycled, so stop must also run for items that are not playing; otherwise an animation
    // started for an earlier item keeps running.
    val backgroundDrawable = holder.voiceImage.background as AnimationDrawable
    if (item.playing) {
      backgroundDrawable.start()
    } else {
      backgroundDrawable.stop()
    }

    holder.durationText.text = "${item.audioDuration}\'"
    (holder.durationText.layoutParams as LinearLayout.LayoutParams).run {
      // Margin is 10 dp plus 1 dp per second, so a 5-second clip gets dip(15). It is written only
      // when it differs, so an unchanged rebind doesn't request a new layout.
      if (leftMargin != holder.durationText.context.dip(10 + item.audioDuration * 1)) {
        leftMargin = holder.durationText.context.dip(10 + item.audioDuration * 1)
      }
    }

    holder.contentView.setOnClickListener {

      // Three cases: nothing is playing, so this clip starts; this item is the current one, so it
      // pauses; another item is current, so that one pauses and loses its flag before this one
      // starts.
      if (!ChatAudioManager.isPlaying()) {
        ChatAudioManager.play(item.filePath)

        ChatAudioManager.start()

        // Recording the item lets a later tap tell whether it hit the clip already playing or a
        // different one.
        ChatAudioManager.currentModel = item

        item.playing = true

        adapter.notifyDataSetChanged()
      } else if (item == ChatAudioManager.currentModel) {
        ChatAudioManager.pause()

        item.playing = false

        adapter.notifyDataSetChanged()
      } else {
        ChatAudioManager.pause()

        // Can be null when nothing has played yet; then only the new clip's state changes.
        val currentModel = ChatAudioManager.currentModel
        currentModel?.let {
          it.playing = false
        }

        RecycleviewHelper.notifyDataSetChanged(currentModel)

        ChatAudioManager.play(item.filePath)
        ChatAudioManager.currentModel = item

        ChatAudioManager.start()
        item.playing = true
        adapter.notifyDataSetChanged()
      }
    }
  }
}
