package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.EditableSettingButton
import ai.ling.skel.utils.ContentFilter

/**
 * Watches the nickname filter of the field [button] holds: typed characters the name rule does not
 * allow are removed from the field, with a warning.
 */
class BabyInfoNameWatcher(@Suppress("UNUSED_PARAMETER") button: EditableSettingButton) : ContentFilter.Callback {
    override fun beforeFilter(origin: CharSequence?) {
    }

    override fun afterFilter(sensitive: Boolean): Boolean {
        if (sensitive) {
            ToastHelper.show("添加的文字和表情中含有特殊字符")
        }
        return !sensitive
    }
}
