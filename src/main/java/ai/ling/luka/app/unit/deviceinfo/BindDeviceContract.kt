package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

/**
 * Presenter and view contract for binding a robot: the presenter polls the user data until a
 * robot is bound, and the view hears how the binding went.
 */
class BindDeviceContract {

    interface BindDevicePresenter : ActionHandler {
        fun checkBound()
        fun startPolling()
        fun stopPolling()
    }

    interface BindDeviceView : PresenterView<BindDevicePresenter> {
        fun showBindError(message: String)
        fun onBindSucceeded()
        fun onDeviceBound()
    }

}
