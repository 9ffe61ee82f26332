/*
 * Shows an outgoing text message with the avatar, the text and one of three status icons chosen by
 * the model's State. Binding a row in the SENDING state sends the message through
 * ChatMessageSender and starts a loading animation. Tapping the failure icon sets the item back to
 * SENDING, rebinds and sends again with an extra true argument. One popup menu is built per binder
 * and shared by all rows. Each long press points the menu's click listener at the pressed row
 * before showing it.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.model.State
import ai.ling.luka.app.unit.weichat.model.TextChatModel
import ai.ling.luka.app.utils.ChatMessageSender
import ai.ling.skel.view.CircleImageView
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.drakeet.multitype.ItemViewBinder
import me.kareluo.ui.OptionMenu
import me.kareluo.ui.OptionMenuView
import me.kareluo.ui.PopupMenuView

class TextBinder : ItemViewBinder<TextChatModel, TextBinder.TextViewHolder>() {

  /**
   * Built on the first createViewHolder using the parent's context, then reused for every row.
   */
  private var popupMenu: PopupMenuView? = null

  class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar = itemView.findViewById<View>(R.id.my_circle_image) as CircleImageView
    val contentText = itemView.findViewById<View>(R.id.content) as AppCompatTextView
    val chatLoadingImage = itemView.findViewById<View>(R.id.chat_loading)
    val chatSendFail = itemView.findViewById<View>(R.id.chat_sending_fail)
    val chatSendSuccess = itemView.findViewById<View>(R.id.chat_sending_success)
  }

  override fun onBindViewHolder(holder: TextViewHolder, item: TextChatModel) {
    bind(holder, item)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextViewHolder {
    return createViewHolder(inflater, parent)
  }

  protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextViewHolder {

    if (popupMenu == null) {
      popupMenu = PopupMenuView(parent.context, R.layout.layout_menu_item_ios).apply {
        setMenuItems(arrayOf(OptionMenu("重发"), OptionMenu("复制")).asList())
      }
    }

    val root = inflater.inflate(R.layout.item_text, parent, false)
    return TextViewHolder(root)
  }

  protected fun bind(holder: TextViewHolder, item: TextChatModel) {
    holder.avatar.setImageUrl(item.url)
    holder.contentText.text = item.content

    // All three icons are hidden first, so a recycled row drops the previous item's status; the
    // when then shows exactly one.
    holder.chatLoadingImage.visibility = View.GONE
    holder.chatSendFail.visibility = View.GONE
    holder.chatSendSuccess.visibility = View.GONE

    when (item.state) {
      State.SENDING -> {
        holder.chatLoadingImage.visibility = View.VISIBLE

        // The send runs from bind, so it happens each time a row is bound while its item is
        // SENDING. The cast after it needs chat_loading's background to be an AnimationDrawable.
        ChatMessageSender.sendTextMessage("5b37c53405670e60fc61507e", item)

        (holder.chatLoadingImage.background as AnimationDrawable).start()
      }
      State.FAIL -> {
        holder.chatSendFail.visibility = View.VISIBLE
      }
      State.SUCCESS -> {
        holder.chatSendSuccess.visibility = View.VISIBLE
      }
    }

    holder.chatSendFail.setOnClickListener {
      // The state is set before the rebind, so the row switches from the failure icon to the
      // loading animation.
      item.state = State.SENDING

      adapter.notifyDataSetChanged()

      ChatMessageSender.sendTextMessage("5b37c53405670e60fc61507e", item, true)
    }

    // A long press opens the menu: resend (as the failure icon does) or copy the text.
    holder.contentText.setOnLongClickListener { view ->
      popupMenu?.setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener { position, _ ->
        if (position == 0) {
          // Position 0 is the first menu entry; clicking the failure icon sends the retry through
          // the same path as a tap on it.
          holder.chatSendFail.performClick()
        } else {
          val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
          // The clip gets an empty label; only the message text is copied.
          clipboard.primaryClip = ClipData.newPlainText("", item.content)
        }
        true
      })
      popupMenu?.show(view)
      // Returning true consumes the long press.
      true
    }
  }
}
