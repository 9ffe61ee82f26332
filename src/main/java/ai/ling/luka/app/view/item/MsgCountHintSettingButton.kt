package ai.ling.luka.app.view.item

import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import org.jetbrains.anko.dip

/** Setting row with a red badge counting new messages, hidden at zero. */
class MsgCountHintSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    private val badge = TextView(ctx).apply {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        minWidth = dip(16)
        background = GradientDrawable().apply {
            setColor(Color.RED)
            cornerRadius = dip(8).toFloat()
        }
        gone()
    }

    init {
        rightView = badge
    }

    fun setMsgCount(count: Int) {
        badge.text = count.toString()
        if (count > 0) badge.show() else badge.gone()
    }
}
