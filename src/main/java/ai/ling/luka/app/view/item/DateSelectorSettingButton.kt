package ai.ling.luka.app.view.item

import ai.ling.luka.app.view.dialog.DateSelectorDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

/** Setting row choosing a date (not after today); its text is the date as yyyy-MM-dd. */
class DateSelectorSettingButton(ctx: Context) : SelectorSettingButton(ctx) {

    val dialog = DateSelectorDialog()

    private var onSelected: (Date?) -> Unit = {}

    fun setOnSelected(listener: (Date?) -> Unit) {
        onSelected = listener
    }

    override fun showSelector() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        dialog.onNegtiveBtnClick = { dialog.dismissIfShowing() }
        dialog.onPositiveBtnClick = {
            dialog.dismissIfShowing()
            val date = dialog.picker?.currentDate
            if (date != null) text = format.format(date)
            onSelected(date)
        }
        dialog.showDialog(fragmentManager())
        if (hasSelection()) {
            runCatching { format.parse(text) }.getOrNull()?.let { date -> post { dialog.picker?.setSelectedDate(date) } }
        }
    }
}
