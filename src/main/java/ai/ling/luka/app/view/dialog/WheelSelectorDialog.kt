/*
 * Bottom dialog showing a single wheel over a list of strings and recording the position the user
 * stops on. Callers set items, and either initialIndex or selectItem, before display.
 * genContentView creates the wheel, loads items, positions it at initialIndex and copies that into
 * selectedIndex, and from then on the selection listener keeps selectedIndex current.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.skel.view.DatePicker.WheelPicker
import android.view.View
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp

class WheelSelectorDialog : BaseBottomDialog() {

    private var picker: WheelPicker? = null

    /**
     * Callers read this as the result. It is reset to initialIndex whenever the view is generated.
     */
    var selectedIndex = 0

    var initialIndex = 0
        set(value) {field = value }

    /**
     * The setter also pushes new data into a wheel that already exists. Before that, the list is
     * loaded in genContentView.
     */
    var items: List<String> = mutableListOf<String>("", "")
        set(value) {
            field = value
            picker?.setData(field)
        }

    /**
     * This also sets initialIndex, so a view generated later still opens on this item. Unknown
     * items are ignored.
     */
    fun selectItem(item: String) {
        val index = items.indexOf(item)
        if (index == -1) {
            return
        }

        picker?.setSelectedItemPosition(index)
        selectedIndex = index
        initialIndex = index
    }

    override fun genContentView(): View {
        val wheelPicker = WheelPicker(activity)
        picker = wheelPicker
        wheelPicker.layoutParams = RelativeLayout.LayoutParams(matchParent, wheelPicker.dip(145)).apply {
            topMargin = wheelPicker.dip(34)
            bottomMargin = wheelPicker.dip(34)
        }
        wheelPicker.setVisibleItemCount(3)
        wheelPicker.setItemTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
        wheelPicker.setItemTextSize(wheelPicker.sp(26))
        wheelPicker.setAtmospheric(true)

        picker?.setData(items)
        picker?.setOnItemSelectedListener { _, _, position ->
            selectedIndex = position
        }
        picker?.setSelectedItemPosition(initialIndex)
        selectedIndex = initialIndex
        return wheelPicker
    }
}
