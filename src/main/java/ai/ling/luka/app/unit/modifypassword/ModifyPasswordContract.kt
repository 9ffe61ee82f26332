/*
 * Defines the password-change view as loading, error and success callbacks, and a presenter that
 * takes the old and new passwords on top of the shared actions.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class ModifyPasswordContract {

    interface ModifyPasswordView : PresenterView<ModifyPasswordPresenter> {
        fun showLoading()
        fun showError(message: String)
        fun showPasswordChanged()
    }

    interface ModifyPasswordPresenter : ActionHandler {
        fun changePassword(oldPassword: String, newPassword: String)
    }

}
