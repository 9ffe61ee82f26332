package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * Setting row that shows its chosen value on the right and, on a tap, a dialog to choose it; an
 * unavailable row runs onDisableClick instead.
 */
abstract class SelectorSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    val rightText: TextView = TextView(ctx).apply {
        textColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setPadding(dip(12), 0, 0, 0)
    }

    var onDisableClick: () -> Unit = {}

    private var available = true

    private var selected = false

    var text: String
        get() = if (selected) rightText.text.toString() else ""
        @JvmName("applyText") set(value) {
            rightText.text = value
            selected = value.isNotEmpty()
        }

    init {
        rightView = rightText
        // 值在标题右侧余下的宽度内, 靠右显示
        (rlRightIconArea.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.RIGHT_OF, llLeftArea.id)
        rlRightIconArea.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        onClick {
            if (available) showSelector() else onDisableClick()
        }
    }

    fun setText(value: String) { text = value }

    fun hasSelection() = selected

    fun setAvailable(available: Boolean) {
        this.available = available
        alpha = if (available) 1f else 0.5f
    }

    protected abstract fun showSelector()

    protected fun fragmentManager() = (context as android.app.Activity).fragmentManager
}
