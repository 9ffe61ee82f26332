/*
 * Handles the baby-info screen: each action checks its string inputs, puts the view into an
 * uploading or loading state, and calls UserRepository. Create, update and bind each chain the
 * write with a reload of user data through a mapper object, so the success callback runs
 * downstream of that reload. Results and errors reach the view through ErrorHandlingObserver
 * callbacks. The presenter registers itself with the view when it is built.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class BabyInfoPresenter(private val view: BabyInfoContract.View)
    : BabyInfoContract.Presenter {

    private val disposables = CompositeDisposable()

    init {
        // Hands this presenter to the view at construction, before any action can run.
        view.setPresenter(this)
    }

    /**
     * Nothing is loaded on subscribe; user data is fetched only through loadChildren.
     */
    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear() disposes what the container holds but keeps it usable, so the presenter can be
        // subscribed again.
        disposables.clear()
    }

    override fun uploadAvatar(file: File, isDefault: Boolean) {
        view.showUploading()

        // On success, the returned avatar and the caller's isDefault flag go to the view together.
        UserRepository.instance.uploadBabyAvatar(file)
            .subscribe(ErrorHandlingObserver({ avatar ->
                Logger.info(avatar)
                view.showAvatar(avatar, isDefault)
            }, { error ->
                Logger.error(error.message)
                view.showUploadError(error.message!!)
            }))
    }

    override fun createChild(
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // Avatar is not checked here, so a child can be created without one.
        if (nickname.isBlank() || gender.isBlank() || birthday.isBlank()) {
            view.showError("宝宝信息不全")
            return
        }

        view.showLoading()
        // Creating a child needs the robot id; with no robot, no request is made and the view gets
        // the not-bound error.
        UserRepository.instance.robot?.let { robot ->
            UserRepository.instance.createChild(
                robot.id,
                ChildEntity("", avatar, nickname, genderToCode(gender), birthday)
            )
                .flatMap(CreateChildResultMapper)
                .subscribe(
                    ErrorHandlingObserver({ view.showSuccess() },
                        { error ->
                            view.showError(error.message!!)
                        })
                )
        } ?: view.showError("未绑定设备")
    }

    override fun updateBabyInfo(
        childId: String,
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // Unlike createChild, all five fields must be non-blank here, avatar included.
        if (childId.isBlank() || avatar.isBlank() || nickname.isBlank() ||
            gender.isBlank() || birthday.isBlank()
        ) {
            view.showError("数据不全")
            return
        }

        // The gender label is stored as a code, so the second baby_gender entry is sent as 2.
        val child = ChildEntity(
            childId,
            avatar,
            nickname,
            genderToCode(gender),
            birthday
        )

        view.showLoading()
        // UpdateChildResultMapper replaces the update result with a fresh fetch of user data.
        UserRepository.instance.updateChild(childId, child)
            .flatMap(UpdateChildResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    override fun bindChild(childId: String, deviceId: String) {
        if (childId.isBlank() || deviceId.isBlank()) {
            view.showError("数据不全")
            return
        }

        view.showLoading()
        // As with update, BindDeviceResultMapper turns the bind result into a reload of user data.
        UserRepository.instance.bindRobot(childId, deviceId)
            .flatMap(BindDeviceResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    override fun updateAndBindChild(
        childId: String,
        deviceId: String,
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // deviceId is required here but avatar is not, so a blank avatar can be sent with the
        // update.
        if (childId.isBlank() || deviceId.isBlank() || nickname.isBlank() ||
            gender.isBlank() || birthday.isBlank()
        ) {
            view.showError("数据不全")
            return
        }

        val child = ChildEntity(
            childId,
            avatar,
            nickname,
            genderToCode(gender),
            birthday
        )

        // Each step starts only after the previous one emits, and an error at any step skips the
        // rest and goes straight to the error callback.
        view.showLoading()
        // Update the child, then bind it to the device, then reload the user
        UserRepository.instance.updateChild(childId, child)
            .flatMap(DeviceBindMapper(childId, deviceId))
            .flatMap(BindAndSaveResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    override fun loadChildren() {
        // The error message is passed on as it is, and it may be null.
        UserRepository.instance.fetchUserData()
            .subscribe(
                ErrorHandlingObserver({ view.showUser() }, { error ->
                    view.showUserError(error.message)
                })
            )
    }

    // Maps the gender label to its code: 1 for the first baby_gender entry (boy), 2 for the second
    // (girl), 0 otherwise
    fun genderToCode(gender: String): Int {
        // The labels come from app resources on every call, so a label only matches if the text is
        // the same.
        val genders = PbrApplication.getAppContext().resources.getStringArray(R.array.baby_gender)
        return if (gender == genders[0]) {
            1
        } else if (gender == genders[1]) {
            2
        } else {
            0
        }
    }
}
