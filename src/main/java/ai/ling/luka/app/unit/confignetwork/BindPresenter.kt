/*
 * Presenter for the bind-device screen that detects when the user's account has gained a device.
 * startPolling runs checkBound every five seconds, and each check re-fetches user data from
 * UserRepository. Once the repository reports at least one robot, the check stops the poll and
 * tells the view onDeviceBound. onBindResult is a second path that handles a pushed bind message.
 * pollDisposable, set by startPolling and disposed by stopPolling, is the state these paths share.
 */
package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.deviceinfo.BindDeviceContract
import ai.ling.nim.luka.entity.BindMessage
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.operators.observable.ObservableInterval
import java.util.concurrent.TimeUnit

class BindPresenter(v: BindDeviceContract.BindDeviceView) : BindDeviceContract.BindDevicePresenter {

    private var view: BindDeviceContract.BindDeviceView = v
    private val disposables = CompositeDisposable()
    /**
     * Stays null until startPolling runs; stopPolling does nothing while it is null or already
     * disposed.
     */
    private var pollDisposable: Disposable? = null

    init {
        // Registers itself so the view can call back into this presenter.
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {}
    override fun onSecondaryAction() {
        disposables.clear()
    }

    /**
     * Success stops the polling and reports it through onBindSucceeded; failure reports the message
     * through showBindError.
     */
    fun onBindResult(bindResult: BindMessage) {
        if (bindResult.isSucceed()) {
            stopPolling()
            view.onBindSucceeded()
        } else {
            view.showBindError(bindResult.message)
        }
    }

    override fun checkBound() {
        UserRepository.instance.fetchUserData().subscribe(ErrorHandlingObserver<UserDataEntity>({
            // Locks on the presenter, so if fetches overlap, the robot check and the
            // stop-and-notify pair run one at a time.
            synchronized(this) {
                Logger.log("refresh user data succeed.")
                // hasNoRobots() being false means the account owns at least one robot, which
                // counts as bound.
                if (!UserRepository.instance.hasNoRobots()) {
                    stopPolling()
                    view.onDeviceBound()
                }
            }
        }, {
            // A failed fetch is only logged, and polling continues, so the next tick retries.
            Logger.log("refresh user data failed, error = ${it.message}.")
        }))
    }

    override fun startPolling() {
        // Re-fetches the user data every 5 seconds
        pollDisposable = ObservableInterval(5, 5, TimeUnit.SECONDS, Schedulers.computation()).subscribe {
            checkBound()
        }
    }

    override fun stopPolling() {
        if (pollDisposable != null && !pollDisposable!!.isDisposed) {
            pollDisposable?.dispose()
        }
    }
}
