/*
 * Builds a custom Android toolbar with a left button area, a right button area, a centred title
 * and a small red dot, and exposes properties that push values into those views. The init block
 * creates every child view through genView, so each lateinit view is assigned before any setter
 * can run. Each property setter stores its value and then updates the matching view. In a button
 * area it switches between icon and text by hiding one and showing the other. Taps on either
 * button area go to the current onLeftClick or onRightClick lambda.
 */
package ai.ling.luka.app.view.titlebar

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Spacing
import ai.ling.luka.app.constant.TextSizes.largeTextSize
import ai.ling.luka.app.constant.TextSizes.smallTextSize
import ai.ling.luka.app.extension.textView as addTextView
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.invisible
import ai.ling.luka.app.extension.show
import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

open class BaseTitleBar(ctx: Context) : Toolbar(ctx) {

    /**
     * leftArea and rightArea each stack an icon and a text in the same spot, and the button
     * setters show only one of the two at a time.
     */
    private lateinit var leftArea: RelativeLayout
    lateinit var leftIcon: ImageButton
    lateinit var rightIcon: ImageButton
    private lateinit var rightArea: RelativeLayout
    private lateinit var centerArea: RelativeLayout

    private lateinit var leftText: TextView
    private lateinit var rightText: TextView
    protected lateinit var centerTitle: TextView
    /**
     * A 5dp dot pinned to the top right corner that starts invisible and appears only through
     * redPointVisibility.
     */
    private lateinit var redPoint: RelativeLayout

    /**
     * On the JVM the property setters are renamed to apply..., so the explicit set... functions
     * below can use the plain setter names without a signature clash. The click areas read this
     * lambda at tap time, so assigning a new one later takes effect without rebuilding any view.
     */
    @set:JvmName("applyOnLeftClick")
    var onLeftClick: () -> Unit = {}
    @set:JvmName("applyOnRightClick")
    var onRightClick: () -> Unit = {}

    /**
     * Initial values are written straight to the backing field without running the setter, so no
     * view is touched before genView creates it. The defaults match the starting state genView
     * gives each view.
     */
    var leftAreaVisibility = View.VISIBLE
        @JvmName("applyLeftAreaVisibility") set(value) {
            field = value
            leftArea.visibility = value
        }

    var redPointVisibility = View.INVISIBLE
        @JvmName("applyRedPointVisibility") set(value) {
            field = value
            redPoint.visibility = value
        }

    var rightAreaVisibility = View.INVISIBLE
        @JvmName("applyRightAreaVisibility") set(value) {
            field = value
            rightArea.visibility = value
        }

    /**
     * Zero or negative ids are ignored and leave the previous icon and field in place. A positive
     * id is used as both image and background, hides the left text and shows the icon and the
     * whole left area.
     */
    var leftBtnIconRes: Int = 0
        @JvmName("applyLeftBtnIconRes") set(value) {
            if (value > 0) {
                field = value
                leftIcon.backgroundResource = value
                leftIcon.imageResource = value
                leftText.invisible()
                leftIcon.show()
                leftArea.show()
            }
        }

    /**
     * Any string, empty included, switches the left area to text mode. It hides the icon and shows
     * the area even if leftAreaVisibility last hid it.
     */
    var leftBtnText: String = ""
        @JvmName("applyLeftBtnText") set(value) {
            field = value
            leftText.text = value
            leftIcon.invisible()
            leftText.show()
            leftArea.show()
        }

    var rightBtnIconRes: Int = 0
        @JvmName("applyRightBtnIconRes") set(value) {
            if (value > 0) {
                field = value
                rightIcon.backgroundResource = value
                rightIcon.imageResource = value
                rightText.invisible()
                rightIcon.show()
                rightArea.show()
            }
        }

    var rightBtnText: String = ""
        @JvmName("applyRightBtnText") set(value) {
            field = value
            rightText.text = value
            rightIcon.invisible()
            rightText.show()
            rightArea.show()
        }

    /**
     * Takes a colour int, not a resource id, because it is handed straight to textColor.
     */
    var rightBtnTextColor: Int = 0
        @JvmName("applyRightBtnTextColor") set(value) {
            field = value
            rightText.textColor = value
        }

    var centerTitleTextColor: Int = 0
        @JvmName("applyCenterTitleTextColor") set(value) {
            field = value
            centerTitle.textColor = value
        }

    /**
     * The title stays gone until this setter first runs, and after that it stays visible even for
     * an empty string.
     */
    var titleText: String = ""
        @JvmName("applyTitleText") set(value) {
            field = value
            centerTitle.text = value
            centerTitle.show()
        }

    // Callers also use the setter-call form.
    fun setOnLeftClick(value: () -> Unit) { onLeftClick = value }
    fun setOnRightClick(value: () -> Unit) { onRightClick = value }
    fun setLeftAreaVisibility(value: Int) { leftAreaVisibility = value }
    fun setRedPointVisibility(value: Int) { redPointVisibility = value }
    fun setRightAreaVisibility(value: Int) { rightAreaVisibility = value }
    fun setLeftBtnIconRes(value: Int) { leftBtnIconRes = value }
    fun setLeftBtnText(value: String) { leftBtnText = value }
    fun setRightBtnIconRes(value: Int) { rightBtnIconRes = value }
    fun setRightBtnText(value: String) { rightBtnText = value }
    fun setRightBtnTextColor(value: Int) { rightBtnTextColor = value }
    fun setCenterTitleTextColor(value: Int) { centerTitleTextColor = value }
    fun setTitleText(value: String) { titleText = value }

    /**
     * Insets are cleared first so the 12dp side margins set in genView are measured from the bar's
     * edges rather than from the Toolbar's default start inset. Child views must exist before any
     * property setter is used, so genView runs here in the constructor.
     */
    init {
        // 取消contentInset
        setContentInsetsRelative(0, 0)

        this.addView(genView())
    }

    /**
     * Its content fills the bar, so a bar whose height is not fixed by its parent takes the title
     * bar height instead of all the room it is offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, an AT_MOST or UNSPECIFIED height spec is replaced by an EXACTLY spec of
        // dip(Spacing.TitleBar.height), while a parent-fixed EXACTLY spec passes through
        // unchanged.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec(dip(Spacing.TitleBar.height), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    /**
     * Builds the whole layout and assigns every lateinit view as a side effect. Children are added
     * in the order left, right, centre, dot, and that order matters for positioning and drawing.
     */
    fun genView(): View {
        return RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            // Gets a generated id so centerArea can place itself relative to this area.
            leftArea = relativeLayout {
                id = View.generateViewId()
                lparams(wrapContent, dip(30)) {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    leftMargin = context.dip(12)
                }

                // The default left icon is a back arrow chosen by the app theme and tinted with
                // the nav bar filter colour, so a plain bar shows a back button with no setup.
                leftIcon = imageButton {
                    lparams(width = dip(30), height = dip(30)) {
                    }

                    // The button itself does not take clicks, so a tap on it reaches the enclosing
                    // area's onClick handler.
                    isClickable = false
                    if (PbrApplication.instance.isDarkTheme()) {
                        imageResource = R.drawable.icon_back_white
                        backgroundResource = R.drawable.icon_back_white
                    } else {
                        imageResource = R.drawable.icon_back
                        backgroundResource = R.drawable.icon_back
                    }
                    setColorFilter(ResourceManager.color(AppColor.NAVBAR_ICON_FILTER))
                }

                leftText = addTextView {
                    lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    textSize = smallTextSize
                    textColor = ResourceManager.color(AppColor.NAVBAR_TEXT)
                }.invisible()

                // Calls whatever lambda onLeftClick holds at tap time, and the default does
                // nothing.
                onClick {
                    onLeftClick()
                }
            }

            rightArea = relativeLayout {
                id = View.generateViewId()
                lparams(wrapContent, dip(30)) {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rightMargin = context.dip(12)
                }
                // Unlike the left icon it has no default image and shows nothing until
                // rightBtnIconRes sets one.
                rightIcon = imageButton {
                    lparams(width = dip(30), height = dip(30)) {
                    }
                    isClickable = false
                    setColorFilter(ResourceManager.color(AppColor.NAVBAR_ICON_FILTER))
                }

                rightText = addTextView {
                    lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    textSize = smallTextSize
                    textColor = ResourceManager.color(AppColor.NAVBAR_TEXT)
                }.invisible()

                onClick {
                    onRightClick()
                }
            }.invisible()

            // Fills the space between the two side areas, with a 12dp margin on each side, and
            // centres the title within it.
            centerArea = relativeLayout {
                id = View.generateViewId()
                lparams(matchParent, wrapContent) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    // leftArea and rightArea must already exist at this point, because their ids
                    // are read for these rules.
                    addRule(RelativeLayout.RIGHT_OF, leftArea.id)

                    addRule(RelativeLayout.LEFT_OF, rightArea.id)
                    leftMargin = context.dip(12)
                    rightMargin = context.dip(12)
                }

                // Single line keeps a long title to one row inside the centre area.
                centerTitle = addTextView {
                    lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    textSize = largeTextSize
                    textColor = ResourceManager.color(AppColor.NAVBAR_TEXT)
                    singleLine = true
                }.gone()

                // The spacer is added after the title, and subclasses choose its view through
                // createSpacerView.
                addView(createSpacerView())
            }

            // Added last so it draws above the other children where they overlap at the top right.
            redPoint = relativeLayout {
                lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    rightMargin = context.dip(15)
                    topMargin = context.dip(8)
                    height = context.dip(5)
                    width = context.dip(5)
                }
                backgroundResource = R.drawable.bg_oval_red
                invisible()
            }
        }
    }

    /**
     * Hides the right text, the icon and the area without changing the value stored in
     * rightAreaVisibility.
     */
    fun hideRightArea() {
        rightText.invisible()
        rightIcon.invisible()
        rightArea.invisible()
    }

    /**
     * Shows whatever image rightIcon currently holds and hides any text; it sets no image itself.
     */
    fun showRightIconOnly() {
        rightText.invisible()
        rightIcon.show()
        rightArea.show()
    }

    /**
     * Runs from the constructor through genView, so an override runs before the subclass's own
     * property initializers and must not rely on them.
     */
    protected open fun createSpacerView() : View {
        return View(context)
    }
}
