package ai.ling.luka.app.view.item

import ai.ling.luka.app.view.dialog.TimePickerWheelDialog
import android.content.Context

/** Setting row choosing a time of day as "HH" and "mm". */
class TimePickerSettingButton(ctx: Context) : SelectorSettingButton(ctx) {

    val dialog = TimePickerWheelDialog()

    var onSelected: (String, String) -> Unit = { _, _ -> }

    override fun showSelector() {
        text.split(":").takeIf { it.size == 2 }?.let {
            dialog.selectHour(it[0])
            dialog.selectMinute(it[1])
        }
        dialog.onNegtiveBtnClick = { dialog.dismissIfShowing() }
        dialog.onPositiveBtnClick = {
            dialog.dismissIfShowing()
            text = dialog.hour + ":" + dialog.minute
            onSelected(dialog.hour, dialog.minute)
        }
        dialog.showDialog(fragmentManager())
    }
}
