/*
 * Stacks three rows in a vertical LinearLayout: the list takes the leftover height (weight 1),
 * while the bar and panel wrap their content, so opening the panel shrinks the list. showWhat
 * tracks the panel only, and SHOW_NOTHING may still mean the keyboard is up. The emotion button
 * toggles between panel and keyboard, tapping or focusing the field closes the panel, and the send
 * action passes non-blank text to onSendText.
 */
package ai.ling.luka.app.view.emotionkeyboard

import ai.ling.luka.app.R
import ai.ling.luka.app.view.GuideMessage
import ai.ling.luka.app.view.ImEmotionView
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.jetbrains.anko.dip

/**
 * The IM chat's body: the message list over the editor bar (emotion button and text field),
 * and under it the emotion panel ([emotionView]), which takes the soft keyboard's place:
 * opening one closes the other. [showWhat] is [SHOW_PANEL] while the panel is open.
 */
class ChatListSoftInputLayout(ctx: Context) : LinearLayout(ctx) {

    companion object {
        const val SHOW_NOTHING = 0
        const val SHOW_PANEL = 16
    }

    val chatList = RecyclerView(ctx)
    val editText = EditText(ctx)
    val emotionView = RelativeLayout(ctx)
    var showWhat = SHOW_NOTHING
        private set

    /**
     * Gets the text of the field when the keyboard's send key is pressed (blank text is not
     * sent); the field is then cleared.
     */
    var onSendText: ((String) -> Unit)? = null

    private val emotions = ImEmotionView(ctx)
    private val emotionButton = ImageView(ctx)

    init {
        orientation = VERTICAL
        // stackFromEnd fills the list from the bottom, keeping the latest messages next to the
        // bar.
        chatList.layoutManager = LinearLayoutManager(ctx).apply { stackFromEnd = true }
        addView(chatList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        val bar = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(dip(12), dip(8), dip(12), dip(8))
        }
        emotionButton.setImageResource(R.drawable.im_icon_emotion)
        emotionButton.setOnClickListener {
            if (showWhat == SHOW_PANEL) {
                hidePanel()
                // The field needs focus before showSoftInput will open the keyboard for it.
                editText.requestFocus()
                inputMethod().showSoftInput(editText, 0)
            } else {
                showPanel()
            }
        }
        bar.addView(emotionButton, LayoutParams(dip(32), dip(32)))
        editText.maxLines = 4
        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        editText.setSingleLine()
        // A tap on a field that already has focus fires no focus change, so the click listener
        // covers that case.
        editText.setOnClickListener { hidePanel() }
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) hidePanel() }
        editText.setOnEditorActionListener { _, actionId, _ ->
            val text = editText.text.toString()
            if (actionId == EditorInfo.IME_ACTION_SEND && text.isNotBlank()) {
                onSendText?.invoke(text)
                editText.setText("")
            }
            // Only the send action is consumed, even with blank text, which stays in the field;
            // other actions get default handling.
            actionId == EditorInfo.IME_ACTION_SEND
        }
        bar.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dip(8) })
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Hidden at start to match showWhat's initial SHOW_NOTHING.
        emotionView.visibility = View.GONE
        emotionView.addView(emotions)
        addView(emotionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnEmotionItemClick(handler: (GuideMessage) -> Unit) {
        // Clicks inside the emotion grid reach the handler with their GuideMessage.
        emotions.onEmotionClick = handler
    }

    fun showPanel() {
        // The keyboard is closed first so the panel and the keyboard are not open together.
        inputMethod().hideSoftInputFromWindow(editText.windowToken, 0)
        emotionView.visibility = View.VISIBLE
        emotionButton.setImageResource(R.drawable.im_icon_text)
        showWhat = SHOW_PANEL
    }

    fun hidePanel() {
        emotionView.visibility = View.GONE
        emotionButton.setImageResource(R.drawable.im_icon_emotion)
        showWhat = SHOW_NOTHING
    }

    private fun inputMethod() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
