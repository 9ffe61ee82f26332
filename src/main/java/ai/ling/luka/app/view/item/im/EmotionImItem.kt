/*
 * Renders an emotion message as a card row holding a fixed emotion icon, an animation and a short
 * hint label. bindData uses the message text as a key into a per-instance table of GuideMessage
 * entries. From the matching entry it takes the hint string resource, and it passes the entry's
 * animation asset path to the ImLukaView built in createCardExtra. A message with no entry clears
 * the hint and passes an empty path. createCardExtra must run before bindData, because the
 * animation and hint views are lateinit properties that it assigns.
 */
package ai.ling.luka.app.view.item.im

import ai.ling.luka.app.R
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.view.GuideMessage
import ai.ling.luka.app.view.ImLukaView

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class EmotionImItem(ctx: Context) : BaseImItem(ctx) {
    private lateinit var imLukaView: ImLukaView
    private lateinit var tvHint: TextView

    /**
     * Keyed by the message text exactly as stored, and each key repeats the GuideMessage's own
     * first argument; lookups are case-sensitive, and a second put with the same key would replace
     * the first. Several keys share one drawable and asset path, such as im_bg_8 for im_eat,
     * im_brush, praise and interesting, so those entries differ only in their strings.
     */
    private val emotions = hashMapOf<String, GuideMessage>().apply {
        put(
            "im_stop_play_mobilephone",
            GuideMessage(
                "im_stop_play_mobilephone",
                R.string.emotion_imsend_stop_play_mobilephone,
                R.string.emotion_label_imsend_stop_play_mobilephone,
                R.drawable.im_bg_33,
                "lottie/im_bg_33.json"
            )
        )
        put(
            "im_stop_watching_tv",
            GuideMessage(
                "im_stop_watching_tv",
                R.string.emotion_imsend_stop_watching_tv,
                R.string.emotion_label_imsend_stop_watching_tv,
                R.drawable.im_bg_21,
                "lottie/im_bg_21.json"
            )
        )
        put(
            "im_eat",
            GuideMessage(
                "im_eat",
                R.string.emotion_imsend_eat,
                R.string.emotion_label_imsend_eat,
                R.drawable.im_bg_8,
                "lottie/im_bg_8.json"
            )
        )
        put(
            "im_sleep",
            GuideMessage(
                "im_sleep",
                R.string.emotion_imsend_sleep,
                R.string.emotion_label_imsend_sleep,
                R.drawable.im_bg_17,
                "lottie/im_bg_17.json"
            )
        )
        put(
            "im_dont_angry",
            GuideMessage(
                "im_dont_angry",
                R.string.emotion_imsend_dont_angry,
                R.string.emotion_label_imsend_dont_angry,
                R.drawable.im_bg_9,
                "lottie/im_bg_9.json"
            )
        )
        put(
            "im_get_up",
            GuideMessage(
                "im_get_up",
                R.string.emotion_imsend_get_up,
                R.string.emotion_label_imsend_get_up,
                R.drawable.im_bg_40,
                "lottie/im_bg_40.json"
            )
        )
        put(
            "im_brush",
            GuideMessage(
                "im_brush",
                R.string.emotion_brush,
                R.string.emotion_label_brush,
                R.drawable.im_bg_8,
                "lottie/im_bg_8.json"
            )
        )
        put(
            "im_read",
            GuideMessage(
                "im_read",
                R.string.emotion_imsend_read,
                R.string.emotion_label_imsend_read,
                R.drawable.im_bg_9,
                "lottie/im_bg_9.json"
            )
        )
        put(
            "im_catch_attention",
            GuideMessage(
                "im_catch_attention",
                R.string.emotion_imsend_catch_attention,
                R.string.emotion_label_imsend_catch_attention,
                R.drawable.im_bg_17,
                "lottie/im_bg_17.json"
            )
        )

        put(
            "praise",
            GuideMessage(
                "praise",
                R.string.emotion_praise,
                R.string.emotion_label_praise,
                R.drawable.im_bg_8,
                "lottie/im_bg_8.json"
            )
        )
        put(
            "like",
            GuideMessage(
                "like",
                R.string.emotion_like,
                R.string.emotion_label_like,
                R.drawable.im_bg_9,
                "lottie/im_bg_9.json"
            )
        )
        put(
            "interesting",
            GuideMessage(
                "interesting",
                R.string.emotion_interesting,
                R.string.emotion_label_interesting,
                R.drawable.im_bg_8,
                "lottie/im_bg_8.json"
            )
        )
        put(
            "admire",
            GuideMessage(
                "admire",
                R.string.emotion_admire,
                R.string.emotion_label_admire,
                R.drawable.im_bg_9,
                "lottie/im_bg_9.json"
            )
        )

        put(
            "im_dizzy",
            GuideMessage(
                "im_dizzy",
                R.string.emotion_imsend_dizzy,
                R.string.emotion_label_imsend_dizzy,
                R.drawable.im_bg_35,
                "lottie/im_bg_35.json"
            )
        )
        put(
            "sneeze",
            GuideMessage(
                "sneeze",
                R.string.emotion_imsend_sneeze,
                R.string.emotion_label_imsend_sneeze,
                R.drawable.im_bg_12,
                "lottie/im_bg_12.json"
            )
        )
        put(
            "accost",
            GuideMessage(
                "accost",
                R.string.emotion_accost,
                R.string.emotion_label_accost,
                R.drawable.im_bg_33,
                "lottie/im_bg_33.json"
            )
        )
    }

    /**
     * Every branch assigns tvHint, so no label from an earlier bind on this view survives a
     * rebind. For message "like" the entry's nameRes is resolved to its string. For a key not in
     * the map, or a nameRes of 0, the hint becomes empty.
     */
    override fun bindData(data: ImMsgEntity) {
        super.bindData(data)
        // The let block ends in an assignment, so it yields Unit rather than null, and run
        // executes only when the lookup chain yields null.
        emotions[data.message]?.nameRes?.let {
            if (it != 0)
                tvHint.text = context.getStringFromContext(it)
            else tvHint.text = ""
        } ?: run { tvHint.text = "" }

        // Looks the entry up a second time; an unmatched message sends an empty path to
        // playAnimation instead of skipping the call.
        imLukaView.playAnimation(emotions[data.message]?.jsonPath ?: "")
    }

    /**
     * Builds the card extra with the same 16dp side and 14dp top and bottom margins as the text
     * row, aligned to the parent's top-left.
     */
    override fun createCardExtra(): View? = RelativeLayout(context).apply {
        layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = context.dip(16)
            topMargin = context.dip(14)
            rightMargin = context.dip(16)
            bottomMargin = context.dip(14)
        }
        // Unlike the chat row, this icon keeps a fixed 6dp top margin, with no line-count
        // adjustment.
        addView(ImageView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(context.dip(28), context.dip(28)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topMargin = context.dip(6)
            }
            backgroundResource = R.drawable.im_icon_emotion
        })
        // Wrapper indented 40dp to clear the 28dp icon and centered vertically in the card,
        // holding the animation and its hint.
        addView(RelativeLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                leftMargin = context.dip(40)
            }
            imLukaView = ImLukaView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
            addView(imLukaView)
            tvHint = TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // No BELOW rule ties the hint to imLukaView, so it sits a fixed 78dp from the
                    // wrapper's top, centered horizontally within the wrapper.
                    topMargin = context.dip(78)
                }
                textSize = TextSizes.smallTextSize
                // The ARGB literal exceeds Int.MAX_VALUE, so Kotlin types it as Long, and toInt is
                // needed to get the signed color int that textColor takes.
                textColor = 0xffababab.toInt()
            }
            addView(tvHint)
        })
    }
}
