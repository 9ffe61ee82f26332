/*
 * Pairs the user-info presenter, which saves profile fields and uploads avatars, with the view
 * callbacks it drives for loading, saving, success and errors. The isDefault flag passed to
 * uploadAvatar returns unchanged with the uploaded URL.
 */
package ai.ling.luka.app.unit.userinfo

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import java.io.File

class UserInfoContract {

    interface UserInfoPresenter : ActionHandler {
        fun saveUserInfo(avatar: String, nickname: String, identity: String, snsId: String)
        fun uploadAvatar(file: File, isDefault: Boolean)
    }

    interface UserInfoView : PresenterView<UserInfoPresenter> {
        fun showAvatarLoading()
        fun showSaving()
        fun onSaveSuccess()
        fun showInfoError(message: String)
        fun showAvatarUploaded(url: String, isDefault: Boolean)
        fun showAvatarUploadError(message: String)
    }
}
