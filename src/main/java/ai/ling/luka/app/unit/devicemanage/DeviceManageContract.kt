/*
 * Declares the presenter and view contract for device management. The presenter unbinds a device
 * and loads its version. The view shows the version, messages, loading and unbind completion.
 */
package ai.ling.luka.app.unit.devicemanage

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.DeviceVersionEntity

class DeviceManageContract {

    interface Presenter: ActionHandler {
        fun unbindDevice(deviceId: String)

        fun loadDeviceVersion(deviceId:String)
    }

    interface View2: PresenterView<Presenter> {
        fun showVersion(entity: DeviceVersionEntity)

        fun showMessage(message: String)

        fun showLoading()

        fun onDeviceUnbound()
    }
}
