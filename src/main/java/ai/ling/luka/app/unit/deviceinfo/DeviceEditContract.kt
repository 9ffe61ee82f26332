package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

/**
 * Presenter and view contract for editing a device's name.
 */
class DeviceEditContract {

    interface DeviceEditPresenter : ActionHandler {
        fun loadData()
        fun save()
        fun release()
    }

    interface DeviceEditView : PresenterView<DeviceEditPresenter> {
        fun showName(name: String)
        fun showLoading()
        fun hideLoading()
    }

}
