package ai.ling.luka.app.view.item

import android.content.Context
import android.view.MotionEvent
import com.kyleduo.switchbutton.SwitchButton

/** Setting row with a switch on the right; an unavailable row runs onDisableClick on a tap. */
class SwitchSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    val switchButton = SwitchButton(ctx)

    var onCheckedChange: (Boolean) -> Unit = {}
    var onDisableClick: () -> Unit = {}

    private var available = true

    init {
        rightView = switchButton
        switchButton.setOnCheckedChangeListener { _, checked -> onCheckedChange(checked) }
    }

    fun setAvailable(available: Boolean) {
        this.available = available
        alpha = if (available) 1f else 0.5f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (available) return super.onInterceptTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP) onDisableClick()
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (available) return super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP) onDisableClick()
        return true
    }
}
