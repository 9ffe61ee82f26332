/*
 * Shows an incoming plain-text message: each bind puts the model's url into the avatar view and
 * its text into the content view. No listeners or state are involved.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.model.OtherTextChatModel
import ai.ling.skel.view.CircleImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder

class OtherTextBinder: ItemViewBinder<OtherTextChatModel, OtherTextBinder.OtherTextViewHolder>() {

  /**
   * Holds the avatar and text views found once per inflated row, so recycled rows skip the lookup.
   */
  class OtherTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val avatar = itemView.findViewById<View>(R.id.text_circle_image) as CircleImageView
    val contentText = itemView.findViewById<View>(R.id.text_content) as AppCompatTextView
  }

  override fun onBindViewHolder(holder: OtherTextViewHolder, item: OtherTextChatModel) {
    bind(holder, item)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherTextViewHolder {
    return createViewHolder(inflater, parent)
  }

  protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): OtherTextViewHolder {
    val root = inflater.inflate(R.layout.item_other_text, parent, false)
    return OtherTextViewHolder(root)
  }

  /**
   * Both fields are reassigned on every bind, so a recycled row never keeps the previous message's
   * avatar or text.
   */
  protected fun bind(holder: OtherTextViewHolder, item: OtherTextChatModel) {
    holder.avatar.setImageUrl(item.url)
    holder.contentText.text = item.text
  }
}
