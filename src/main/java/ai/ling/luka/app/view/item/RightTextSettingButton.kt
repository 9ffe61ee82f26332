package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.widget.TextView

/** Setting row showing a value as text on the right. */
class RightTextSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    private val rightTextView = TextView(ctx).apply {
        setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
    }

    var rightText: String
        get() = rightTextView.text.toString()
        set(value) {
            rightTextView.text = value
        }

    init {
        rightView = rightTextView
    }

    /** Colours the row's title. */
    fun setTextColor(color: Int) {
        titleColor = color
    }

    fun setRightTextColor(color: Int) {
        rightTextView.setTextColor(color)
    }
}
