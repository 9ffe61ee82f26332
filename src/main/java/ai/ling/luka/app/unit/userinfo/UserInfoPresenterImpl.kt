/*
 * Validates and saves user profile edits and uploads avatars through UserRepository, reporting
 * progress and results to the view. Saving builds an entity where values equal to the stored user
 * are nulled before updateUser, and on success the full submitted values are cached locally.
 */
package ai.ling.luka.app.unit.userinfo

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class UserInfoPresenterImpl(private var view: UserInfoContract.UserInfoView) :
  UserInfoContract.UserInfoPresenter {

  private val disposables = CompositeDisposable()

  init {
    view.setPresenter(this)
  }

  override fun onPrimaryAction() {
  }

  override fun onSecondaryAction() {
    disposables.clear()
  }

  override fun saveUserInfo(avatar: String, nickname: String, identity: String, snsId: String) {
    // A blank nickname or identity stops here with an error, before any repository call.
    if (nickname.isBlank() || identity.isBlank()) {
      view.showInfoError("\u7528\u6237\u4fe1\u606f\u4e0d\u5168")
      return
    }

    // With no current user the method returns silently, calling neither showSaving nor an error
    // callback.
    val userEntity = UserRepository.instance.user ?: return
    view.showSaving()

    UserEntity(
      "",
      nickname,
      avatar,
      identity,
      true,
      sns = userEntity.sns,
      theme = UserRepository.instance.userEntity?.theme
    )
      .apply {

        // Unchanged fields become null; for example, the same avatar with a new nickname leaves
        // only nickname set, plus identity if that changed.
        if (this.avatar == userEntity.avatar) {
          this.avatar = null
        }

        if (this.nickname == userEntity.nickname) {
          this.nickname = null
        }

        if (this.identity == userEntity.identity) {
          this.identity = null
        }

        if (this.snsId == snsId) {
          // the snsId is unchanged
          sns = null
        } else {
          // A changed snsId is written onto the repository's user object, and its snsInfo becomes
          // the only sns entry; without snsInfo, sns keeps the stored user's value.
          if (userEntity.snsInfo != null) {
            userEntity.snsId = snsId
            sns = listOf(userEntity.snsInfo!!)
          }
        }

        UserRepository.instance.updateUser(this)
        .subscribe(ErrorHandlingObserver({
          // Here nickname, avatar and identity resolve to the method parameters rather than the
          // nulled receiver fields, so the cached user gets the full submitted values.
          val newUser = UserEntity(
            "",
            nickname,
            avatar,
            identity,
            true,
            sns = userEntity.sns,
            theme = UserRepository.instance.userEntity?.theme
          )
          UserRepository.instance.saveUserLocally(newUser)
          view.onSaveSuccess()
        }, {
          Logger.error(it.message)
          view.showInfoError(it.message!!)
        }))
      }
  }

  override fun uploadAvatar(file: File, isDefault: Boolean) {
    // isDefault plays no part in the upload; it is only handed back to the view with the returned
    // URL.
    view.showAvatarLoading()
    UserRepository.instance.uploadUserAvatar(file)
      .subscribe(ErrorHandlingObserver({
        Logger.info(it)
        view.showAvatarUploaded(it, isDefault)
      }, {
        Logger.error(it.message)
        view.showAvatarUploadError(it.message!!)
      }))
  }
}
