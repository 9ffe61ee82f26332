/*
 * A centered dialog whose init block registers an Anko view generator. The generator builds a
 * relative layout holding a scrolling card (content text, optional subcontent, optional icon and
 * an action button), a decorative image drawn over the card's top edge, and a close icon. Callers
 * set the public properties first, and initViews copies them into the lateinit views that the
 * generator assigns. The buttonText and closeVisible setters also update their views at once,
 * catching the exception thrown when those views are not built yet.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.textView
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.*

class CenterLukaDialog : BaseCenterDialog() {

    private lateinit var contentView: TextView
    private lateinit var subcontentView: TextView
    private lateinit var buttonView: TextView
    // Nullable, unlike the other views, so every use goes through a safe call.
    private var iconView: ImageView? = null
    private lateinit var lukaView: ImageView
    private lateinit var closeView: ImageView

    // Kept so initViews can apply a drawable that was set before the views existed.
    private var iconDrawable: Drawable? = null

    // Sentinel for iconResId meaning no icon resource, which makes initViews hide the icon view.
    val noneValue = -1

    // Read only when the generator builds contentView, so a value set after the views exist does
    // not reach the TextView; the same holds for subcontentMaxLines.
    @set:JvmName("applyContentMaxLines") var contentMaxLines = 5
    var subcontentMaxLines = 2
    // Checked by the button's click listener after onButtonClick has run.
    var dismissOnButtonClick = true

    private val contentViewId: Int = View.generateViewId()

    @set:JvmName("applyContent") var content: String = ""
    var subcontent: String = ""
    // The field is written before the view is touched, so the value survives an uninitialized
    // buttonView and initViews applies it later; blank text hides the button.
    @set:JvmName("applyButtonText") var buttonText: String = ""
        set(value) {
            try {
                field = value
                buttonView.text = value
                if (!value.isBlank()) {
                    buttonView.show()
                } else {
                    buttonView.gone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    @set:JvmName("applyContentGravity") var contentGravity: Int = Gravity.START
    var subcontentGravity: Int = Gravity.START
    // Applied to the subcontent layout params in initViews, and only when subcontent is not blank.
    var subcontentWidth: Int = matchParent

    // For example, color and radius 10dp in pixels give a solid fill with all four corners rounded
    // by that radius.
    fun createRoundedBackground(color: Int, radius: Float): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius
        return drawable
    }


    var iconResId: Int = noneValue

    // Used only when lukaDrawable is null and the pink theme is off.
    var lukaResId: Int = R.drawable.popup_luka
    var lukaDrawable: Drawable? = ResourceManager.icon(IconString.ICON_POPUP_NORMAL)

    @set:JvmName("applyOnButtonClick") var onButtonClick: () -> Unit = {}

    // Setting this before the views exist still stores the value, and initViews applies it; the
    // exception from the lateinit closeView is swallowed silently.
    @set:JvmName("applyCloseVisible") var closeVisible: Boolean = true
        set(value) {
            try {
                field = value
                if (value) {
                    closeView.show()
                } else {
                    closeView.gone()
                }
            } catch (e: Exception) {
            }
        }

    // Passed as the multiplier with zero extra spacing, so 2F doubles the normal line height of
    // content and subcontent.
    @set:JvmName("applyLineSpacing") var lineSpacing = 2F


    // Java-style setters that forward to the property setters, which are renamed apply... through
    // JvmName so their JVM signatures do not clash with these functions.
    fun setContentMaxLines(value: Int) { contentMaxLines = value }
    fun setContent(value: String) { content = value }
    fun setButtonText(value: String) { buttonText = value }
    fun setContentGravity(value: Int) { contentGravity = value }
    fun setOnButtonClick(value: () -> Unit) { onButtonClick = value }
    fun setCloseVisible(value: Boolean) { closeVisible = value }
    fun setLineSpacing(value: Float) { lineSpacing = value }

    // A null argument is ignored, so this cannot clear an icon already set.
    fun setIconDrawable(s: Drawable?) {
        if (s != null) {
            iconView?.setImageDrawable(s)
            iconDrawable = s
        }
    }

    override fun initViews() {
        super.initViews()

        // The dialog closes only through the button (when dismissOnButtonClick is true) or the
        // close icon.
        setCancelable(false)

        // content
        if (!content.isBlank()) {
            // Text and gravity are written only for non-blank content; otherwise the view keeps
            // the defaults set by the generator.
            contentView.text = content
            contentView.gravity = contentGravity
        }

        // button
        if (!buttonText.isBlank()) {
            buttonView.text = buttonText
        } else {
            buttonView.gone()
        }

        // icon
        if (iconResId != noneValue) {
            iconView?.setImageResource(iconResId)
            iconView?.show()
        } else {
            iconView?.gone()
        }
        iconDrawable?.let { iconView?.setImageDrawable(it); iconView?.show() }

        // lineSpacing
        contentView.setLineSpacing(0f, lineSpacing)

        // subcontent
        if (!subcontent.isBlank()) {
            (subcontentView.layoutParams as LinearLayout.LayoutParams).apply {
                // The cast holds because subcontentView's parent is the vertical LinearLayout.
                gravity = subcontentGravity
                width = subcontentWidth
            }
            subcontentView.text = subcontent
            subcontentView.setLineSpacing(0f, lineSpacing)
            subcontentView.show()
        } else {
            subcontentView.gone()
        }

        // luka
        val lukaDrawable = this@CenterLukaDialog.lukaDrawable
        // The pink theme always uses its own image and ignores both lukaDrawable and lukaResId.
        if (PbrApplication.isPinkTheme()) {
            lukaView.setImageDrawable(ResourceManager.icon(IconNormalString.CPM))
        } else {
            if (lukaDrawable != null) {
                lukaView.setImageDrawable(lukaDrawable)
            } else {
                lukaView.setImageResource(lukaResId)
            }
        }


        // close
        if (closeVisible) {
            // Repeated here because the setter's view update fails silently when it is called
            // before the views exist.
            closeView.show()
        } else {
            closeView.gone()
        }
    }

    init {
        setViewGenerator {
            relativeLayout {
                lparams {
                    // The layout takes 94% of the screen width plus bottom padding of 15% of the
                    // height; for a 1080×1920 screen that is 1015 px and 288 px.
                    width = (context.displayMetrics.widthPixels * 0.94).toInt()
                    bottomPadding = (resources.displayMetrics.heightPixels * 0.15).toInt()
                }

                // The card starts 125dp down, and lukaView is 146dp tall, so the image overlaps
                // the card's top by 21dp. It is drawn above the card because it is added later.
                scrollView {
                    lparams {
                        bottomPadding = context.dip(28)
                        horizontalPadding = context.dip(22)
                        topPadding = context.dip(36)
                    }
                    setBackgroundResource(R.drawable.bg_luka_round_r20)
                    verticalLayout {

                        contentView = textView {
                            lparams {
                                width = matchParent
                                height = wrapContent
                            }
                            gravity = Gravity.START
                            id = contentViewId
                            textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
                            textSize = TextSizes.mediumTextSize
                            maxLines = contentMaxLines
                            // Phone numbers in the content become tappable links.
                            autoLinkMask = Linkify.PHONE_NUMBERS
                        }

                        subcontentView = textView {
                            lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = context.dip(12)
                            }
                            gravity = Gravity.START
                            // The subcontent starts hidden, and initViews shows it only when
                            // subcontent is not blank.
                            textColor = Colors.parseColor("#ACACAC")
                            textSize = TextSizes.smallTextSize
                            maxLines = subcontentMaxLines
                            gone()
                        }

                        iconView = imageView {
                            lparams {
                                topMargin = context.dip(40)
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                            id = View.generateViewId()
                            gone()
                        }

                        buttonView = textView {
                            lparams {
                                width = context.dip(175)
                                height = context.dip(33)
                                gravity = Gravity.CENTER_HORIZONTAL
                                topMargin = context.dip(20)
                            }
                            textColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            textSize = TextSizes.mediumTextSize
                            if (PbrApplication.isPinkTheme()){
                                // The pink theme draws the button background in code with the
                                // theme color and a 10dp radius instead of the drawable resource.
                                background = createRoundedBackground(ResourceManager.color(AppColor.MAIN_THEME), context.dip(10).toFloat())
                            }else{
                                setBackgroundResource(R.drawable.bg_main_color_round_r10)
                            }
                            // The callback runs before any dismissal, so it still sees the dialog
                            // open.
                            setOnClickListener {
                                onButtonClick()
                                if (dismissOnButtonClick) {
                                    dismiss()
                                }
                            }
                        }
                    }
                }.lparams {
                    width = matchParent
                    topMargin = context.dip(125)
                }

                // This has no position rules, so it sits at the top-start corner of the relative
                // layout.
                lukaView = imageView {
                    lparams {
                        width = context.dip(210)
                        height = context.dip(146)
                    }
                }


                // Aligned to the end edge, 36dp from the top and 26dp from the right; tapping it
                // only dismisses and does not call onButtonClick.
                closeView = imageView {
                    lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_END)
                        topMargin = context.dip(36)
                        rightMargin = context.dip(26)
                    }

                    if (PbrApplication.isPinkTheme()){
                        setImageResource(R.mipmap.popup_close)
                    }else{
                        setImageResource(R.drawable.icon_popup_close)
                    }
                    setOnClickListener {
                        dismiss()
                    }
                }
            }
        }
    }
}
