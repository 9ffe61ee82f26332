package ai.ling.luka.app.view.item

import ai.ling.luka.app.view.dialog.WheelSelectorDialog
import android.content.Context

/** Setting row choosing one item of a list on a wheel. */
class WheelSelectorSettingButton(ctx: Context) : SelectorSettingButton(ctx) {

    val dialog = WheelSelectorDialog()

    private var onSelected: (String) -> Unit = {}

    fun setList(list: List<String>) {
        dialog.items = list
    }

    fun setOnSelected(listener: (String) -> Unit) {
        onSelected = listener
    }

    override fun showSelector() {
        dialog.selectItem(text)
        dialog.onNegtiveBtnClick = { dialog.dismissIfShowing() }
        dialog.onPositiveBtnClick = {
            dialog.dismissIfShowing()
            dialog.items.getOrNull(dialog.selectedIndex)?.let {
                text = it
                onSelected(it)
            }
        }
        dialog.showDialog(fragmentManager())
    }
}
