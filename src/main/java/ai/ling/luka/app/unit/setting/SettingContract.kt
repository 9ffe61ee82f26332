/*
 * Pairs the settings presenter, which adds only logout to ActionHandler, with a view that is told
 * of logout start, success and error.
 */
package ai.ling.luka.app.unit.setting

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class SettingContract {
    interface SettingPresenter : ActionHandler {
        fun logout()
    }

    interface SettingView : PresenterView<SettingPresenter> {
        fun onLogoutStart()
        fun onLogoutSuccess()
        fun onLogoutError(errorMsg: String)
    }
}
