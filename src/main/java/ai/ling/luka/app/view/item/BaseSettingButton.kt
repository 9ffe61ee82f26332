/*
 * Builds a 56dp settings row. The left area holds an optional tinted icon and a title, a
 * right-aligned container holds a view supplied by the caller, and 1dp separator lines sit at the
 * top and bottom. Each property setter pushes its value straight into a child view created in the
 * init block, so subclasses and callers may use the setters once construction finishes. Property
 * initializers assign their backing fields without running the setters, so defaults such as
 * titleColor are not applied to the views until assigned.
 */
package ai.ling.luka.app.view.item

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import org.jetbrains.anko.*

/**
 * 设置中使用的一类组件
 * 要求：最左边放一个箭头或放一个ICON
 * 右边放啊一些自定义设置
 */
open class BaseSettingButton(ctx: Context) : LinearLayout(ctx) {

    // Each non-null assignment adds another child to the right container without removing earlier
    // ones. Assigning null clears only the field, and views already added stay.
    var rightView: View? = null
        set(value) {
            field = value
            if (value != null)
                rlRightIconArea.addView(value)
        }

    var topLineMargin: Int = 0
        // The renamed JVM setter avoids a signature clash with the explicit setTopLineMargin(Int)
        // below. The same applies to the other renamed setters.
        @JvmName("applyTopLineMargin") set(value) {
            field = value
            val params = topLine.layoutParams as? RelativeLayout.LayoutParams
            params?.leftMargin = value
            params?.rightMargin = value
            topLine.layoutParams = params
        }

    var bottomLineMargin: Int = 0
        @JvmName("applyBottomLineMargin") set(value) {
            field = value
            val params = bottomLine.layoutParams as? RelativeLayout.LayoutParams
            params?.leftMargin = value
            params?.rightMargin = value
            bottomLine.layoutParams = params
        }

    var title: String = ""
        @JvmName("applyTitle") set(value) {
            field = value
            tvTitle.text = value
        }

    // -1 means no icon and hides the view. Any other resource id shows it, tinted with the main
    // theme colour.
    var leftIconRes: Int = -1
        set(value) {
            field = value
            ivLeftIcon.imageResource = value
            ivLeftIcon.visibility = if (value == -1) View.GONE else View.VISIBLE
            ivLeftIcon.setColorFilter(ResourceManager.color(AppColor.MAIN_THEME))
        }


    var topLineVisible: Boolean = true
        @JvmName("applyTopLineVisible") set(value) {
            field = value
            topLine.visibility = if (value) View.VISIBLE else View.GONE
        }

    var bottomLineVisible: Boolean = true
        @JvmName("applyBottomLineVisible") set(value) {
            field = value
            bottomLine.visibility = if (value) View.VISIBLE else View.GONE
        }

    // This default only seeds the field. tvTitle keeps its own text colour until this property is
    // assigned.
    var titleColor: Int = ResourceManager.color(AppColor.MAIN_CONTENT)
        @JvmName("applyTitleColor") set(value) {
            field = value
            logInfo(this, "color is $value")
            tvTitle.textColor = value
        }

    // Callers also use the setter-call form.
    fun setTopLineMargin(value: Int) { topLineMargin = value }
    fun setBottomLineMargin(value: Int) { bottomLineMargin = value }
    fun setTitle(value: String) { title = value }
    fun setTopLineVisible(value: Boolean) { topLineVisible = value }
    fun setBottomLineVisible(value: Boolean) { bottomLineVisible = value }
    fun setTitleColor(value: Int) { titleColor = value }

    // These views are assigned in init, and reading them earlier throws
    // UninitializedPropertyAccessException.
    lateinit var tvTitle: TextView
    lateinit var ivLeftIcon: ImageView
    lateinit var llLeftArea: LinearLayout
    lateinit var rlRightIconArea: RelativeLayout
    lateinit var topLine: View
    lateinit var bottomLine: View


    init {

        relativeLayout {
            lparams {
                width = matchParent
                height = dip(56)
            }
            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
            // Layering the solid fill under the theme's selectable drawable keeps press feedback
            // visible over an opaque row. It replaces the plain colour set on the line above.
            background = LayerDrawable(arrayOf(ColorDrawable(ResourceManager.color(AppColor.SIMILAR_WHITE)), selectableBackground()))
            llLeftArea = linearLayout {
                lparams {
                    height = matchParent
                }
                id = generateViewId()
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

                ivLeftIcon = imageView {
                    gone()
                    lparams {
                        width = dip(24)
                        height = dip(24)
                    }
                    id = generateViewId()
                }

                tvTitle = textView {
                    lparams {
                        leftMargin = dip(12)
                    }
                }
            }
            // Anything assigned to rightView is placed here: right-aligned, vertically centred,
            // 16dp from the edge.
            rlRightIconArea = relativeLayout {
                lparams {
                    alignParentRight()
                    centerVertically()
                    rightMargin = dip(16)
                }
            }
            // The lines are added after the content, so they draw over its first and last pixel
            // rows.
            topLine = view {
                backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
            }.lparams {
                width = matchParent
                height = dip(1)
                alignParentTop()
            }

            bottomLine = view {
                backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
            }.lparams {
                width = matchParent
                height = dip(1)
                alignParentBottom()
            }
        }
    }

    // Resolves the theme's selectable item background drawable
    fun selectableBackground(): Drawable {
        // The attribute is resolved in the current theme, and its resource id is then read back
        // through a typed array.
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val typedArray = context.theme.obtainStyledAttributes(outValue.resourceId, attrs)
        val ripple = typedArray.getDrawable(0)
        // The typed array must be recycled after use; the drawable already obtained stays valid.
        typedArray.recycle()
        return ripple
    }
}
