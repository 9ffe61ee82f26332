/*
 * Groups the presenter and view interfaces for the device info screen: the presenter loads data,
 * and the view shows loading, success or an error.
 */
package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity

class DeviceInfoContract {

    interface DeviceInfoPresenter : ActionHandler {
        fun loadData()
    }

    interface DeviceInfoView : PresenterView<DeviceInfoPresenter> {
        fun showLoading()
        fun onDeviceInfoLoaded()
        fun showError(error: ErrorEntity)
    }

}
