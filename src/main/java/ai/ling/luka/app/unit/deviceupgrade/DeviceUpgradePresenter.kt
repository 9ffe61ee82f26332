/*
 * Loads a device version for the upgrade view and shows the loading state when the request is
 * subscribed. A single observer created at construction handles every result. It records the
 * version in UserRepository only under certain device conditions, then passes the entity or its
 * error to the view.
 */
package ai.ling.luka.app.unit.deviceupgrade

import ai.ling.luka.app.repo.DeviceVersionRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class DeviceUpgradePresenter(val view: DeviceUpgradeContract.View2): DeviceUpgradeContract.Presenter {

    private val disposables = CompositeDisposable()

    /**
     * This is one observer for the presenter's lifetime, shared by every loadDeviceVersion call.
     */
    private val deviceVersionSubscriber = ErrorHandlingObserver<DeviceVersionEntity>(dataHandler = {
        if(UserRepository.instance.robot!=null&&!it.isNewPackage&&DeviceType.LUKABABY.type!= UserRepository.instance.getDeviceType()) {
            UserRepository.instance.setVersion(it.versionName)
        }
        view.showVersion(it)
    }, errorHandler = {
        view.showError(it)
    })

    init {
        view.setPresenter(this)
    }


    override fun loadDeviceVersion(deviceId: String) {
        if (!deviceId.isBlank()) {
            DeviceVersionRepository.instance.getDeviceVersion(deviceId)
                    .doOnSubscribe(Consumer{
                        view.showLoading()
                    })
                    .subscribe(deviceVersionSubscriber)
        }
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun onPrimaryAction() {
        // The shared observer is tracked only after a primary action. The clear in
        // onSecondaryAction disposes it, and a disposed observer reports nothing more.
        disposables.add(deviceVersionSubscriber)
    }
}
