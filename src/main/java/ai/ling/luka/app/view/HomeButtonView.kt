/*
 * Lays a 56dp button and an 8dp red oval in a RelativeLayout, pinning the dot to the button's
 * top-right corner through the button's generated id; only markClicked hides the dot, and nothing
 * here shows it again.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import org.jetbrains.anko.dip

/** Round home-screen button with a red "new" dot that goes once the button has been used. */
class HomeButtonView(ctx: Context) : RelativeLayout(ctx) {

    val button = ImageView(ctx).apply { id = View.generateViewId() }

    private val newDot = View(ctx).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
    }

    init {
        addView(button, LayoutParams(dip(56), dip(56)))
        addView(newDot, LayoutParams(dip(8), dip(8)).apply {
            addRule(ALIGN_TOP, button.id)
            addRule(ALIGN_RIGHT, button.id)
        })
    }

    /**
     * Before layout the width is 0, so the 56dp size given in init is returned instead.
     */
    fun getButtonWidth(): Int = if (button.width > 0) button.width else dip(56)

    fun markClicked() {
        newDot.visibility = View.GONE
    }
}
