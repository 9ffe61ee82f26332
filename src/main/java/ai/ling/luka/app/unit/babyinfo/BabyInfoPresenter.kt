package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.a_2
import java.io.File

class BabyInfoPresenter(private val view: BabyInfoContract.BabyInfoView)
    : BabyInfoContract.BabyInfoPresenter {

    private val disposables = a_2()

    init {
        // Registers itself with the view at construction, so view callbacks reach this presenter
        // from the start.
        view.presenter = this
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        disposables.a()
    }

    override fun showAvatar(file: File, isDefault: Boolean) {
        // The uploading state is shown before the request; isDefault is passed through unchanged
        // to the view.
        view.showUploading()

        UserRepository.instance.uploadBabyAvatar(file)
            .subscribe(ErrorHandlingObserver({ avatar ->
                Logger.info(avatar)
                view.showAvatar(avatar, isDefault)
            }, { error ->
                Logger.error(error.message)
                view.showUploadError(error.message!!)
            }))
    }

    override fun showChildProfile(
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // Avatar is not required when creating a child, so an empty avatar is accepted.
        if (nickname.isBlank() || gender.isBlank() || birthday.isBlank()) {
            view.showError("宝宝信息不全")
            return
        }

        view.showLoading()
        // Creation needs the robot's id; when getRobot returns null, no child is created.
        UserRepository.instance.robot?.let { robot ->
            UserRepository.instance.createChild(
                robot.id,
                ChildEntity("", avatar, nickname, genderToCode(gender), birthday)
            )
                .a(CreateChildResultMapper)
                .subscribe(
                    ErrorHandlingObserver({ view.showSuccess() },
                        { error ->
                            view.showError(error.message!!)
                        })
                )
        }
    }

    override fun showChildStats(
        childId: String,
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // Unlike creation, an update requires every field, avatar included.
        if (childId.isBlank() || avatar.isBlank() || nickname.isBlank() ||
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

        view.showLoading()
        UserRepository.instance.updateChild(childId, child)
            .a(UpdateChildResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    /**
     * Binds the child to the device, then reloads the user.
     */
    override fun showBabyName(childId: String, deviceId: String) {
        if (childId.isBlank() || deviceId.isBlank()) {
            view.showError("数据不全")
            return
        }

        view.showLoading()
        UserRepository.instance.bindRobot(childId, deviceId)
            .a(BindDeviceResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    override fun showFullProfile(
        childId: String,
        deviceId: String,
        avatar: String,
        nickname: String,
        gender: String,
        birthday: String
    ) {
        // Avatar may be empty here, but both childId and deviceId are required.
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

        view.showLoading()
        // Update the child, then bind it to the device, then reload the user
        UserRepository.instance.updateChild(childId, child)
            .a(DeviceBindMapper(childId, deviceId))
            .a(BindAndSaveResultMapper)
            .subscribe(
                ErrorHandlingObserver({ view.showSuccess() },
                    { error ->
                        view.showError(error.message!!)
                    })
            )
    }

    override fun hideLoading() {
        // Reloads the user and reports the result through showUser or showUserError.
        UserRepository.instance.fetchUserData()
            .subscribe(
                ErrorHandlingObserver({ view.showUser() }, { error ->
                    view.showUserError(error.message)
                })
            )
    }

    // Maps the gender label to its code: 1 for prince, 2 for princess, 0 otherwise
    fun genderToCode(gender: String): Int {
        // The match is exact, so a label with extra spaces or any other text gives 0.
        return if (gender == "小王子") {
            1
        } else if (gender == "小公主") {
            2
        } else {
            0
        }
    }
}
