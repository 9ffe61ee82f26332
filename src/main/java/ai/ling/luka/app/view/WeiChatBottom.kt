/*
 * Builds a two-mode chat input bar: in audio mode a press-and-hold button reports when recording
 * starts, which way the finger drags and when it is released; in edit mode a text field with a
 * send icon hands its text to sendTextMessage. The current mode lives in leftImg's tag.
 * toggleInputMode reads it on each tap, and showEditMode or showAudioMode rewrite it along with
 * both icons and the visible center control. The row's RelativeLayout rules refer to each other's
 * generated ids, so reading centerButton or centerEdit first creates leftImg, rightImg and
 * emotionImg. The host shows or hides the emotion panel below the row and can read the screen
 * bounds of the field and icons.
 */
package ai.ling.luka.app.view

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.DrawableFactory
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class WeiChatBottom(context: Context) : LinearLayout(context) {

    /**
     * Mode toggle icon. Its tag holds the current State and starts as AUDIO, which matches the
     * button being shown first while centerEdit starts INVISIBLE.
     */
    val leftImg by lazy {
        AppCompatImageView(context).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(context.dip(28), context.dip(28)).also {
                it.leftMargin = context.dip(16)
                it.topMargin = context.dip(13)
                it.bottomMargin = context.dip(13)
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }

            setImageDrawable(DrawableFactory.createStateDrawableFromRes(
                    R.drawable.chat_keyboard_s,
                    intArrayOf(android.R.attr.state_selected),
                    R.drawable.chat_keyboard))
            tag = State.AUDIO
        }
    }

    /**
     * Send icon. It starts non-clickable and carries the same tag as leftImg, so sendCenterText
     * can tell which mode a click came from.
     */
    val rightImg by lazy {
        AppCompatImageView(context).apply {

            id = View.generateViewId()

            layoutParams = RelativeLayout.LayoutParams(
                    context.dip(28), context.dip(28)).also {
                it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                it.rightMargin = context.dip(16)
                it.topMargin = context.dip(13)
                it.bottomMargin = context.dip(13)
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }

            setImageDrawable(resources.getDrawable(R.mipmap.chat_send_unselected))
            scaleType = ImageView.ScaleType.CENTER
            isClickable = false
            isLongClickable = false
            tag = State.AUDIO
        }
    }

    val emotionImg by lazy {
        AppCompatImageView(context).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(
                    context.dip(28), context.dip(28)).also {
                // Reading rightImg.id here creates rightImg lazily, so its generated id exists
                // before this rule is added.
                it.addRule(RelativeLayout.LEFT_OF, rightImg.id)
                it.rightMargin = context.dip(5)
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.mipmap.emotion_unselected_n)
        }
    }

    /**
     * Fills the slot between leftImg and emotionImg, the same slot centerEdit uses. The show
     * methods keep exactly one of the two visible.
     */
    val centerButton by lazy {
        AppCompatButton(context).apply {
            layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(34)).also {
                it.addRule(RelativeLayout.RIGHT_OF, leftImg.id)
                it.addRule(RelativeLayout.LEFT_OF, emotionImg.id)
                it.rightMargin = context.dip(16)
                it.leftMargin = context.dip(16)
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            verticalPadding = context.dip(6)
            textSize = 16f
            text = "按住说话"

            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = resources.getDrawable(R.drawable.round_rect_gray)
        }
    }

    @set:JvmName("applyOnStart") var onStart: () -> Unit = { }

    @set:JvmName("applyOnUp") var onUp: () -> Unit = { }

    @set:JvmName("applyOnDown") var onDown: () -> Unit = { }

    /**
     * Called on release with true when the finger ended less than 100dp above where it started. It
     * gets false when the finger was dragged further up or the gesture was cancelled.
     */
    @set:JvmName("applyOnEnd") var onEnd: (send: Boolean) -> Unit = { }

    val centerEdit by lazy {
        AppCompatEditText(context).apply {
            layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).also {
                it.addRule(RelativeLayout.RIGHT_OF, leftImg.id)
                it.addRule(RelativeLayout.LEFT_OF, emotionImg.id)
                it.rightMargin = context.dip(16)
                it.leftMargin = context.dip(16)
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            // Caps input at 100 characters; the filter also cuts longer pasted text.
            filters = Array(1, { _ ->
                InputFilter.LengthFilter(100)
            })
            hint = "在此输入小麻吉要说的话"
            hintTextColor = Color.parseColor("#BDC1C9")
            visibility = View.INVISIBLE
            background = null
            addTextChangedListener(object : TextWatcher {
                // Keeps the send icon usable only while the field holds at least one character.
                // Clearing the field after a send runs this too and disables the icon again.
                override fun afterTextChanged(s: Editable?) {
                    logInfo(this, "text count is ${s?.length}")
                    s?.run {
                        if (length > 0) {
                            rightImg.isClickable = true
                            rightImg.isLongClickable = true
                        } else {
                            rightImg.isClickable = false
                            rightImg.isLongClickable = false
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
    }

    /**
     * Installs an UpDownTouchListener. The default callbacks let callers pass only the stages they
     * care about.
     */
    fun View.setUpdownListener(onStart: () -> Unit = { }, onMove: (distance: Int, startY: Int) -> Unit = { _, _ -> }, end: (distance: Int) -> Unit = { }) {
        setOnTouchListener(UpDownTouchListener(this, onStart, onMove, end))
    }

    // Accumulates the vertical drag distance since ACTION_DOWN and reports it on move and on release
    private class UpDownTouchListener(val view: View, val onStart: () -> Unit, val onMove: (Int, Int) -> Unit, val end: (distance: Int) -> Unit) : View.OnTouchListener {

        /**
         * Y of the previous event in view coordinates. It is updated after every event, so each
         * move adds only its own delta.
         */
        private var lastY = 0

        private var distance = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event ?: return false
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    logInfo(this, "distance ${event.y}")
                    // Worked example: a down at y=500 followed by moves to 480 and then 430 gives
                    // distance -20, then -70. Negative means upward.
                    distance += (event.y - lastY).toInt()
                    // The second argument is the view's own y in its parent, not the y where the
                    // touch started.
                    onMove(distance, view.y.toInt())
                }
                MotionEvent.ACTION_DOWN -> {
                    distance = 0
                    lastY = event.y.toInt()
                    onStart()
                }
                MotionEvent.ACTION_UP ->
                    end(distance)
                // A cancelled gesture reports the furthest upward distance, so it ends as cancelled.
                MotionEvent.ACTION_CANCEL ->
                    end(Int.MIN_VALUE)
            }
            lastY = event.y.toInt()
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as its pressed state, still runs.
            return false
        }

    }

    /**
     * Receives the field's text when send is tapped in edit mode.
     */
    @set:JvmName("applySendTextMessage") var sendTextMessage: (String) -> Unit = {}

    fun setOnStart(value: () -> Unit) { onStart = value }
    fun setOnUp(value: () -> Unit) { onUp = value }
    fun setOnDown(value: () -> Unit) { onDown = value }
    fun setOnEnd(value: (send: Boolean) -> Unit) { onEnd = value }
    fun setSendTextMessage(value: (String) -> Unit) { sendTextMessage = value }

    val container by lazy {
        RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    val emotionView by lazy {
        ImEmotionView(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, context.dip(250))
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        orientation = LinearLayout.VERTICAL
        container.addView(leftImg)
        container.addView(rightImg)
        container.addView(emotionImg)
        container.addView(centerEdit)
        container.addView(centerButton)

        addView(container)
        addView(emotionView)

        leftImg.setOnClickListener {
            toggleInputMode(it)
        }

        rightImg.setOnClickListener {
            sendCenterText(it)
        }
        // The threshold is 100dp upward. Where dip(100) is 200px, a drag of -150 calls onDown and
        // shows the send label, while -250 calls onUp and shows the cancel label. Both run on
        // every move event, not only when the side changes.
        centerButton.setUpdownListener({
            onStart()
        }, { distance, start ->
            logInfo(this, "distance is $distance")
            if (distance > -context.dip(100)) {
                onDown()
                centerButton.text = "松开发送"
            } else {
                onUp()
                centerButton.text = "松开取消"
            }
        }, {
            // The same threshold decides whether the recording is sent, and the label returns to
            // its resting text either way. A cancel passes Int.MIN_VALUE, which is always below
            // the threshold.
            onEnd(it > -context.dip(100))
            centerButton.text = "按住说话"
        })
    }

    private fun notifySendText(s: String) {
        sendTextMessage(s)
    }

    /**
     * Branches on the tag written by showEditMode and showAudioMode. Entering edit mode also
     * focuses the field and asks for the soft keyboard; switching back to audio does not hide the
     * keyboard here.
     */
    private fun toggleInputMode(v: View) {
        when (v.tag) {
            State.AUDIO -> {
                showEditMode()
                centerEdit.run {
                    requestFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(this, 0)
                }
            }
            State.EDIT -> showAudioMode()
        }
    }

    /**
     * Does nothing in audio mode. After the text is handed on, clearing the field fires the text
     * watcher, which turns the send icon off again, and focus stays in the field for the next
     * message.
     */
    private fun sendCenterText(v: View) {
        if (v.tag == State.EDIT) {
            notifySendText(centerEdit.text.toString())
            centerEdit.setText("")
            centerEdit.requestFocus()
        }
    }

    fun showEditMode() {
        leftImg.tag = State.EDIT
        leftImg.setImageDrawable(DrawableFactory.createStateDrawableFromRes(
                R.drawable.chat_voice_s,
                intArrayOf(android.R.attr.state_selected),
                R.drawable.chat_voice))

        rightImg.run {
            tag = State.EDIT
            // Send is enabled when the field already holds text, as the text watcher would do.
            isClickable = !centerEdit.text.isNullOrEmpty()
            isLongClickable = isClickable
            // Both icons come from ResourceManager, and the !! throws if either one is missing.
            setImageDrawable(
                    DrawableFactory.createStateDrawable(ResourceManager.icon(IconNormalString.CHAT_SEND_SELECTED)!!,
                            intArrayOf(android.R.attr.state_selected),
                            ResourceManager.icon(IconNormalString.CHAT_SEND_HOVER)!!))
        }

        // Swaps the center control by hiding the button with GONE and showing the field in the
        // same slot.
        centerButton.visibility = View.GONE
        centerEdit.visibility = View.VISIBLE
    }

    fun showKeyboard() {
        centerEdit.run {
            requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, 0)
        }
    }

    fun hideKeyboard() {
        centerEdit.run {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; every
            // showSoftInput call in this class passes flag 0.
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Restores the starting layout: the send icon is disabled and shows its unselected image, and
     * the button is back in the center slot. Any text in the field is kept.
     */
    fun showAudioMode() {
        leftImg.tag = State.AUDIO
        leftImg.setImageDrawable(DrawableFactory.createStateDrawableFromRes(
                R.drawable.chat_keyboard_s,
                intArrayOf(android.R.attr.state_selected),
                R.drawable.chat_keyboard))

        rightImg.run {
            tag = State.AUDIO
            isClickable = false
            isLongClickable = false
            setImageDrawable(resources.getDrawable(R.mipmap.chat_send_unselected))
        }

        centerButton.visibility = View.VISIBLE
        centerEdit.visibility = View.GONE
    }

    /**
     * The cast fails only if leftImg's tag is not a State; every path shown here sets it to one.
     */
    val state get() = leftImg.tag as State

    enum class State {
        AUDIO, EDIT
    }

    private fun View.windowLocationOf(): IntArray {
        val location = intArrayOf(0, 0)
        getLocationInWindow(location)
        return location
    }

    /**
     * Builds a rectangle in window coordinates from the measured size. For example, a 56x56 view
     * at (10, 800) gives Rect(10, 800, 66, 856). Before measure, width and height are zero.
     */
    private fun View.boundsOf(): Rect {
        val location = windowLocationOf()
        return Rect(location[0], location[1], measuredWidth + location[0], location[1] + measuredHeight)
    }

    fun getEditLocation() = centerEdit.boundsOf()

    val sendLocation get() = rightImg.boundsOf()

    val emotionLocation get() = emotionImg.boundsOf()

    /**
     * Sends only when the icon is currently clickable. It goes through the same click listener as
     * a tap, so the tag check in sendCenterText still applies.
     */
    fun clickSendIfClickable() {
        logInfo(this, "rightImg is ${rightImg.isClickable}")
        if (rightImg.isClickable) {
            rightImg.performClick()
        }
    }

    fun hideEmotionView() {
        emotionView.visibility = View.GONE
    }

    fun showEmotionView() {
        emotionView.visibility = View.VISIBLE
    }

    /**
     * Together with disableEmotionButton, this only toggles clickability; this class sets no click
     * listener on emotionImg.
     */
    fun enableEmotionButton() {
        emotionImg.isClickable = true
    }

    /**
     * The keyboard has taken the emotion panel's place: the emotion button works again.
     */
    fun onSoftKeyboardShown() = enableEmotionButton()

    fun disableEmotionButton() {
        emotionImg.isClickable = false
    }

    /**
     * Forwards the callback to the emotion panel by assigning its onEmotionClick, which replaces
     * any earlier callback.
     */
    fun setOnEmotionClick(onEmotionClick: (GuideMessage) -> Unit) {
        emotionView.onEmotionClick = onEmotionClick
    }
}
