/*
 * Defines the contract for the baby-info screen. The Presenter accepts avatar upload, child
 * create, update, bind and list requests, and the View exposes show methods for uploading,
 * loading, avatar, success, user and error states.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.base.PresenterView
import java.io.File

class BabyInfoContract {
    interface View : PresenterView<Presenter> {
        fun showUploading()
        fun showLoading()
        fun showAvatar(avatarUrl: String, isDefault: Boolean)
        fun showUploadError(message: String)
        fun showSuccess()
        fun showError(message: String)
        fun showUser()
        fun showUserError(message: String?)
    }

    /**
     * Bound to a View through PresenterView.
     */
    interface Presenter {
        fun subscribe()
        fun unsubscribe()
        /**
         * isDefault is passed back unchanged to showAvatar.
         */
        fun uploadAvatar(file: File, isDefault: Boolean)
        fun createChild(avatar: String, nickname: String, gender: String, birthday: String)
        fun updateBabyInfo(childId: String, avatar: String, nickname: String, gender: String, birthday: String)
        fun bindChild(childId: String, deviceId: String)
        /**
         * Takes the arguments of updateBabyInfo and bindChild together in one call.
         */
        fun updateAndBindChild(childId: String, deviceId: String, avatar: String, nickname: String, gender: String, birthday: String)
        fun loadChildren()
    }
}
