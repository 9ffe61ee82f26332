/*
 * Declares the device upgrade contract. The presenter only loads a device version, and the view
 * shows that version, an ErrorEntity or a loading state.
 */
package ai.ling.luka.app.unit.deviceupgrade

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.DeviceVersionEntity

class DeviceUpgradeContract {

    interface Presenter: ActionHandler {
        fun loadDeviceVersion(deviceId: String)
    }

    interface View2: PresenterView<Presenter> {
        fun showVersion(entity: DeviceVersionEntity)

        fun showError(entity: ErrorEntity)

        fun showLoading()
    }
}
