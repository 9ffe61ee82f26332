/*
 * Supplies a bottom dialog whose content is a wheel date picker with a configurable first year and
 * curved, atmospheric wheels. genContentView builds the picker, styles it and keeps a reference to
 * it in picker.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.skel.view.DatePicker.WheelDatePicker
import android.view.View
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * yearStart is the first year the wheel offers; it defaults to 2000 when the caller passes
 * nothing.
 */
class DateSelectorDialog(private val yearStart : Int = 2000) : BaseBottomDialog() {
    var picker : WheelDatePicker? = null
        private set

    override fun genContentView(): View {
        val datePicker = WheelDatePicker(activity)
        // The reference is stored before styling so that other code can reach the wheel; picker
        // stays null until genContentView has run.
        picker = datePicker

        datePicker.apply {
            val lp = RelativeLayout.LayoutParams(matchParent, dip(145))
            lp.topMargin = dip(34)
            lp.bottomMargin = dip(34)

            layoutParams = lp

            picker?.setYearStart(yearStart)
            // Passing false keeps tomorrow out of the selectable dates.
            picker?.setCanSelectTomorrow(false)

            picker?.isAtmospheric = true
            picker?.isCurved = true
            setItemTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
            setItemTextSize(dip(26))
        }

        return datePicker
    }

}
