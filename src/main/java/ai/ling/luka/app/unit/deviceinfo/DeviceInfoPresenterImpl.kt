package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver

/**
 * Registers itself with the view when constructed. loadData shows loading, subscribes to
 * UserRepository.fetchUserData and passes success or the error entity to the view.
 * onSecondaryAction clears the disposables.
 */
class DeviceInfoPresenterImpl(
        v: DeviceInfoContract.DeviceInfoView
) : DeviceInfoContract.DeviceInfoPresenter {

    private var view = v
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    /**
     * There is nothing to start when the screen resumes.
     */
    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun loadData() {
        view.showLoading()
        UserRepository.instance.fetchUserData()
                .subscribe(ErrorHandlingObserver<UserDataEntity>(
                        { _ -> view.onDeviceInfoLoaded() }, { e -> view.showError(e) }))
    }

}
