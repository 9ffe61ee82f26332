/*
 * Drives device unbinding and version lookup for a DeviceManageContract.View2. unbindDevice chains
 * repository calls with RxJava flatMap, sends an unbind notice through ImMessageManager for each
 * affected account, then refetches user data. Results reach the view through ErrorHandlingObserver
 * instances, which are collected in disposables and disposed together in onSecondaryAction.
 * bindedMembers carries the member list from the first chain stage to the second.
 */
package ai.ling.luka.app.unit.devicemanage

import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.DeviceVersionRepository
import ai.ling.luka.app.repo.entity.BindedMemberEntity
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

class DeviceManagePresenter(val view: DeviceManageContract.View2): DeviceManageContract.Presenter {

    /**
     * Replaced, not appended to, on each owner unbind, so it holds only the members fetched for
     * the current device.
     */
    private var bindedMembers: MutableList<BindedMemberEntity> = mutableListOf()

    private val disposables = CompositeDisposable()

    init {
        // Registering in init gives the view its presenter before any action can reach it.
        view.setPresenter(this)
    }

    /**
     * A new observer for each call, held until the next pause: a disposed one stays silent, so
     * one shared observer would drop every answer after the first pause.
     */
    private val userDataSubscriber get() = ErrorHandlingObserver<UserDataEntity>(dataHandler = {
        view.onDeviceUnbound()
    },
            errorHandler = { entity ->
                view.showMessage(entity.message!!)
            }).also { disposables.add(it) }

    /**
     * This is a getter like userDataSubscriber, so each load gets its own observer. Errors are
     * only logged and never shown to the view.
     */
    private val deviceVersionSubscriber get() = ErrorHandlingObserver<DeviceVersionEntity>(dataHandler = {
        view.showVersion(it)
    }, errorHandler = {
        Logger.error(it.message)
    }).also { disposables.add(it) }


    override fun unbindDevice(deviceId: String) {
        // isBlank rejects empty and whitespace-only ids, so neither chain starts for them.
        if (!deviceId.isBlank()) {
            view.showLoading()
            if (UserRepository.instance.isRobotOwnedByUser()) {
                // The owner also notifies every bound member, not only the robot's account
                UserRepository.instance.fetchBindedMembers(deviceId)
                        .flatMap(Function { bindedMemberWrapper ->
                            bindedMembers = bindedMemberWrapper.userNeteases.toMutableList()
                            // The member list is stored before the unbind request, because the
                            // next stage needs it once unbindRobot succeeds.
                            UserRepository.instance.unbindRobot(deviceId)
                        })
                        .flatMap(Function { _ ->
                            removeAccounts(bindedMembers)
                            val robot = UserRepository.instance.robot
                            // A missing robot or accid becomes an empty string, which is still
                            // passed to sendUnbind.
                            val robotAccId = robot?.accid ?: ""
                            removeAccount(robotAccId)
                            // The refresh comes last, so onDeviceUnbound fires only after every
                            // sendUnbind call for this unbind.
                            UserRepository.instance.fetchUserData()
                        })
                        .subscribe(userDataSubscriber)
            } else {
                // A non-owner skips the member fetch, so only the robot's account is notified.
                UserRepository.instance.unbindRobot(deviceId)
                        .flatMap(Function { _ ->
                            val robot = UserRepository.instance.robot
                            val robotAccId = robot?.accid ?: ""
                            removeAccount(robotAccId)
                            UserRepository.instance.fetchUserData()
                        })
                        .subscribe(userDataSubscriber)
            }
        } else {
            // A fixed literal is shown here rather than a string resource.
            view.showMessage("设备Id不能为空")
        }
    }

    private fun removeAccount(accid: String) {
        ImMessageManager.sendUnbind(accid)
    }

    override fun loadDeviceVersion(deviceId: String) {
        // Unlike unbindDevice, a blank id is ignored with no message to the view.
        if (!deviceId.isBlank()) {
            DeviceVersionRepository.instance.getDeviceVersion(deviceId)
                    .subscribe(deviceVersionSubscriber)
        }
    }

    /**
     * An empty list sends nothing, and each member gets one sendUnbind call in list order.
     */
    private fun removeAccounts(members: List<BindedMemberEntity>) {
        members.forEach {
            removeAccount(it.accid)
        }
    }

    override fun onSecondaryAction() {
        // This disposes every observer added so far. Later calls still work because the getters
        // create fresh observers.
        disposables.clear()
    }

    override fun onPrimaryAction() {
    }
}
