/*
 * Renders a text chat message as a card row, with an icon on the left and the message text beside
 * it, built by createCardExtra and filled by bindData. The two prebuilt icon layouts are shared
 * with a pre-draw listener on the text view, which picks one by the text's line count before each
 * draw, so the icon's top follows the wrapped text. createCardExtra must run before bindData,
 * because bindData writes the lateinit text view that createCardExtra creates.
 */
package ai.ling.luka.app.view.item.im

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.skel.utils.DisplayUtils

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ChatImItem(ctx: Context) : BaseImItem(ctx) {
    /**
     * Both icon layouts are built once and reused so the pre-draw listener can compare them by
     * reference; they differ only in top margin, 6dp versus 0dp.
     */
    private val multiLineParams: RelativeLayout.LayoutParams
    private val singleLineParams: RelativeLayout.LayoutParams
    private lateinit var ivIcon: ImageView
    private lateinit var tvChat: TextView

    init {
        multiLineParams = RelativeLayout.LayoutParams(context.dip(28), context.dip(28)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            topMargin = context.dip(6)
        }

        singleLineParams = RelativeLayout.LayoutParams(context.dip(28), context.dip(28)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            topMargin = context.dip(0)
        }
    }

    /**
     * Reads tvChat, a lateinit set in createCardExtra, so calling this before the card extra is
     * built throws UninitializedPropertyAccessException.
     */
    override fun bindData(data: ImMsgEntity) {
        super.bindData(data)
        tvChat.text = data.message
    }

    override fun createCardExtra(): View? = RelativeLayout(context).apply {
        layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = context.dip(16)
            topMargin = context.dip(14)
            rightMargin = context.dip(16)
            bottomMargin = context.dip(14)
        }
        ivIcon = ImageView(context).apply {
            // This starting layout is a separate object equal to singleLineParams, so the first
            // pre-draw always replaces it with one of the shared instances.
            layoutParams = RelativeLayout.LayoutParams(context.dip(28), context.dip(28)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topMargin = context.dip(0)
            }
            backgroundResource = R.drawable.im_icon_text
        }
        addView(ivIcon)
        tvChat = TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                leftMargin = context.dip(40)
            }
            includeFontPadding = false
            // Caps text width at three quarters of the screen minus 72dp, which is the 16dp left
            // and right card margins plus the 40dp text indent; for a 1080px-wide screen at
            // density 3 this gives 810 - 216 = 594px.
            maxWidth = (0.75F * DisplayUtils.getScreenWidth(context) - context.dip(72)).toInt()
            textSize = TextSizes.mediumTextSize
            textColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
            setLineSpacing(8F, 1f)
            // Moves the icon down when the message wraps onto several lines
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val params = if (lineCount > 1) multiLineParams else singleLineParams
                    // Set only on a change, since each set asks for another layout pass.
                    if (ivIcon.layoutParams !== params) {
                        ivIcon.layoutParams = params
                    }
                    return true
                }
            })
        }
        addView(tvChat)
    }
}
