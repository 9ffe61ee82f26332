/*
 * Bottom dialog with two cyclic wheels for picking a time as zero-padded strings, hour on the left
 * and minute on the right. The init block fills hours with "00"–"23" and minutes with "00"–"59".
 * genContentView builds a wheel over each list, and each wheel's selection listener writes the
 * chosen string back into hour or minute, which callers read as the result. genContentView
 * finishes with syncPickerSelection so the wheels open on the stored values.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes.contentTextSize
import ai.ling.skel.view.DatePicker.WheelPicker
import android.view.View
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class TimePickerWheelDialog : BaseBottomDialog() {

    private var hourPicker: WheelPicker? = null
    private var minutePicker: WheelPicker? = null
    private val hours: MutableList<String> = mutableListOf<String>()
    private val minutes: MutableList<String> = mutableListOf<String>()

    /**
     * The defaults "18" and "00" are the initial selection. Values must use the same two-digit
     * form as the lists to be found there.
     */
    var hour = "18"
        set(value) {field = value}

    var minute = "00"
        set(value) { field = value }

    /**
     * A value not in hours is ignored: "7" is rejected, while "07" selects index 7. Before
     * genContentView the picker is null, so only the stored hour changes, and syncPickerSelection
     * applies it later.
     */
    fun selectHour(hour: String) {
        val index = hours.indexOf(hour)
        if (index == -1) {
            return
        }
        this.hour = hour
        hourPicker?.setSelectedItemPosition(index)
    }

    fun selectMinute(minute: String) {
        val index = minutes.indexOf(minute)
        if (index == -1) {
            return
        }
        this.minute = minute
        minutePicker?.setSelectedItemPosition(index)
    }

    fun syncPickerSelection() {
        // This must run only after genContentView has created both pickers. A null picker makes
        // the ?. chain null, and the !! then throws.
        minutePicker?.setSelectedItemPosition(minutePicker?.data?.indexOf(minute)!!)
        hourPicker?.setSelectedItemPosition(hourPicker?.data?.indexOf(hour)!!)
    }

    override fun genContentView(): View {
        val layout = RelativeLayout(activity)
        layout.layoutParams = RelativeLayout.LayoutParams(layout.dip(170), layout.dip(180)).apply {
            topMargin = layout.dip(10)
            bottomMargin = layout.dip(10)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        val hourWheel = WheelPicker(activity)
        hourWheel.layoutParams = RelativeLayout.LayoutParams(hourWheel.dip(30), wrapContent).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = hourWheel.dip(30)
        }
        hourWheel.setItemTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
        hourWheel.setItemTextSize(hourWheel.dip(contentTextSize()))
        hourWheel.setVisibleItemCount(5)
        hourWheel.setAtmospheric(true)
        hourWheel.setCyclic(true)
        hourWheel.setData(hours)
        // The listener keeps hour in step with the wheel as it scrolls, so nothing has to be read
        // back when the dialog closes.
        hourWheel.setOnItemSelectedListener { _, data, _ ->
            hour = data as String
        }
        hourPicker = hourWheel

        val minuteWheel = WheelPicker(activity)
        minuteWheel.layoutParams = RelativeLayout.LayoutParams(minuteWheel.dip(30), wrapContent).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            rightMargin = minuteWheel.dip(30)
        }
        minuteWheel.setItemTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
        minuteWheel.setItemTextSize(minuteWheel.dip(contentTextSize()))
        minuteWheel.setAtmospheric(true)
        minuteWheel.setCyclic(true)
        minuteWheel.setVisibleItemCount(5)
        minuteWheel.setData(minutes)
        minuteWheel.setOnItemSelectedListener { _, data, _ ->
            minute = data as String
        }
        minutePicker = minuteWheel

        // Each wheel is 30dp wide with a 30dp outer margin inside the 170dp layout, which leaves
        // 50dp between them.
        layout.addView(hourPicker)
        layout.addView(minutePicker)
        syncPickerSelection()
        return layout
    }

    /**
     * This runs at construction, so selectHour and selectMinute can validate values before the
     * view exists.
     */
    init {
        (0..23).forEach {
            hours.add(String.format("%02d", it))
        }
        (0..59).forEach {
            minutes.add(String.format("%02d", it))
        }
    }
}
