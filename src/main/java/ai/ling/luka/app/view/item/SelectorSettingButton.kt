package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.widget.TextView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * Setting row that shows its chosen value on the right and, on a tap, a dialog to choose it; an
 * unavailable row runs onDisableClick instead.
 */
abstract class SelectorSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    val rightText: TextView = TextView(ctx).apply {
        textColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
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
