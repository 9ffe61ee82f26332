/*
 * Builds backgrounds and color lists for views from app colors and icons, sized in dp. Most
 * builders return a StateListDrawable or ColorStateList, where Android uses the first added entry
 * whose states match the view. For that reason the catch-all entry, an empty state array, is
 * always added last. The shared application context supplies resources and dp conversion.
 */
package ai.ling.luka.app.ResourceManager

import ai.ling.lib.skel.extension.withAlpha
import ai.ling.luka.app.PbrApplication
import android.app.Application
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import org.jetbrains.anko.dip

object DrawableFactory {

    /**
     * Resolved lazily on first use, so PbrApplication.instance must be set before any builder that
     * reads resources or converts dp is called.
     */
    val context: Application by lazy { PbrApplication.instance }


    fun createStateDrawable(stateDrawable: Drawable, stateArray: IntArray, normalDrawable: Drawable) : Drawable {
        // An empty normal array matches every state, so normalDrawable becomes the fallback for
        // any state not covered by stateArray.
        return createStateDrawable(stateDrawable, stateArray, normalDrawable, intArrayOf())
    }

    /**
     * Order matters: the normal entry added second only applies when stateArray does not match. If
     * normalArray is also non-empty and neither matches, no drawable is shown.
     */
    fun createStateDrawable(stateDrawable: Drawable, stateArray: IntArray, normalDrawable: Drawable, normalArray: IntArray) : Drawable {
        return StateListDrawable().apply {
            addState(stateArray, stateDrawable)
            addState(normalArray, normalDrawable)
        }
    }

    fun createStateDrawableFromRes(res: Int, stateArray: IntArray, normalRes: Int) : Drawable {
        // Despite the name, this drawable is shown for whatever states stateArray lists, not only
        // the pressed state.
        val pressed = context.resources.getDrawable(res)
        val normal = context.resources.getDrawable(normalRes)
        return createStateDrawable(pressed, stateArray, normal)
    }

    fun createCheckBoxDrawable(): Drawable? {
        val stateListDrawable = StateListDrawable()
        // If an icon lookup returns null, that state is simply not added. The list is still
        // returned, possibly empty.
        ResourceManager.icon(IconNormalString.CHECK_BOX_SELECTED)?.let { pressed ->
            stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), pressed)
        }
        ResourceManager.icon(IconNormalString.ICON_CHECKER_UNSELECTED)?.let { normal ->
            stateListDrawable.addState(intArrayOf(), normal)
        }
        return stateListDrawable
    }

    fun createMainThemeBackground(): Drawable? {
        val bgNormal = GradientDrawable().apply {
            // Theme color at 80% opacity with 14dp corners.
            setColor(ResourceManager.color(AppColor.MAIN_THEME).withAlpha(0.8f))
            cornerRadius = context.dip(14f).toFloat()
        }
        return bgNormal
    }

    fun createSwitchDrawable(): Drawable? {
        // A radius far larger than a typical control height rounds the ends fully, giving a pill
        // shape.
        val cornerRadius = context.dip(99).toFloat()
        return StateListDrawable().apply {
            // Disabled entries come first, so a disabled checked switch shows the separator color
            // rather than the theme color, which would otherwise match through the later
            // checked-only entry.
            addState(intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
                    GradientDrawable().apply {
                        setColor(ResourceManager.color(AppColor.SEPARATE_LINE))
                        setCornerRadius(cornerRadius)
                    })
            addState(intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked),
                    GradientDrawable().apply {
                        setColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                        setCornerRadius(cornerRadius)
                        setStroke(context.dip(1.5f), ResourceManager.color(AppColor.SEPARATE_LINE))
                    })
            addState(intArrayOf(android.R.attr.state_checked),
                    GradientDrawable().apply {
                        setColor(ResourceManager.color(AppColor.MAIN_THEME))
                        setCornerRadius(cornerRadius)
                    })
            // Fallback for enabled and unchecked: a near-white fill with a 1.5dp separator-colored
            // border.
            addState(intArrayOf(),
                    GradientDrawable().apply {
                        setColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                        setCornerRadius(cornerRadius)
                        setStroke(context.dip(1.5f), ResourceManager.color(AppColor.SEPARATE_LINE))
                    })
        }
    }


    fun createEnableStateDrawable(): Drawable? {
        return StateListDrawable().apply {
            // The disabled and enabled entries cover complementary states, so no catch-all is
            // needed. The null checks skip an entry only if a builder returns null.
            createGrayRoundDrawable()?.also { addState(intArrayOf(-android.R.attr.state_enabled), it) }
            createThemeRoundDrawable()?.also { addState(intArrayOf(android.R.attr.state_enabled), it) }
        }
    }

    fun createGrayRoundDrawable() : Drawable? {
        val bgDisable = GradientDrawable()
        bgDisable.shape = GradientDrawable.RECTANGLE
        bgDisable.setColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
        bgDisable.cornerRadius = context.dip(100).toFloat()
        return bgDisable
    }

    fun createThemeRoundDrawable() : Drawable? {
        val bgNormal = GradientDrawable()
        bgNormal.shape = GradientDrawable.RECTANGLE
        bgNormal.setColor(ResourceManager.color(AppColor.MAIN_THEME))
        bgNormal.cornerRadius = context.dip(100).toFloat()
        return bgNormal
    }


    /**
     * Neutral box with 5dp corners and a 2dp separator-colored border. createThemeStrokeDrawable
     * below is the same shape but uses a theme-colored border.
     */
    fun createWhiteBoxDrawable(): Drawable? {
        val bg = GradientDrawable().apply {
            setColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
            cornerRadius = context.dip(5).toFloat()
            setStroke(context.dip(2), ResourceManager.color(AppColor.SEPARATE_LINE))
        }
        return bg
    }

    fun createThemeStrokeDrawable(): Drawable? {
        val bg = GradientDrawable().apply {
            setColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
            cornerRadius = context.dip(5).toFloat()
            setStroke(context.dip(2), ResourceManager.color(AppColor.MAIN_THEME))
        }
        return bg
    }

    fun createColorStateList(pressedColor: Int, stateArray: IntArray, normalColor: Int) : ColorStateList {
        // Index 0 holds the caller's states and index 1 an empty array that matches anything. For
        // example, with stateArray set to state_pressed, a pressed view gets pressedColor and
        // every other view gets normalColor.
        val colorStates = Array(2) { i: Int ->
            when(i) {
                0 -> stateArray
                else -> intArrayOf() }
        }
        val colors = intArrayOf(pressedColor, normalColor)
        return ColorStateList(colorStates, colors)
    }



}
