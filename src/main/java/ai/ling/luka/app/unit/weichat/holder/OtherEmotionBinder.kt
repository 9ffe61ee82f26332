/*
 * Shows an incoming emotion message under the sender's avatar. The view holder looks up the
 * model's type in an EmotionItems table and shows the matching icon and name. The table is built
 * lazily once per binder and shared by all of its holders. The holder is an inner class, so it can
 * reach that table directly.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.EmotionItems
import ai.ling.luka.app.unit.weichat.model.OtherEmotionChatModel
import ai.ling.skel.view.CircleImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder

class OtherEmotionBinder : ItemViewBinder<OtherEmotionChatModel, OtherEmotionBinder.OtherEmotionViewHolder>() {

  /**
   * Built on first access, then shared by every holder this binder creates.
   */
  val emotionUtil by lazy { EmotionItems() }

  inner class OtherEmotionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar = itemView.findViewById<View>(R.id.emotion_circle_image) as CircleImageView
    private val emotionImage = itemView.findViewById<View>(R.id.img)
    private val emotionText = itemView.findViewById<View>(R.id.text) as AppCompatTextView

    fun bind(item: OtherEmotionChatModel) {
      avatar.setImageUrl(item.url)

      // A type with no entry leaves the icon and text as they were, so a recycled row keeps
      // showing whatever it last displayed.
      val emotionItem = emotionUtil.items[item.type]
      emotionItem?.let {
        emotionImage.setBackgroundResource(it.iconRes)
        emotionText.setText(it.nameRes)
      }
    }
  }

  override fun onBindViewHolder(holder: OtherEmotionViewHolder, item: OtherEmotionChatModel) {
    bind(holder, item)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherEmotionViewHolder {
    return createViewHolder(inflater, parent)
  }

  protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherEmotionViewHolder {
    val view = inflater.inflate(R.layout.item_other_emotion, parent, false)
    return OtherEmotionViewHolder(view)
  }

  protected fun bind(holder: OtherEmotionViewHolder, item: OtherEmotionChatModel) {
    holder.bind(item)
  }
}
