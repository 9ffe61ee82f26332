/*
 * Declares the registration screen's contract: the presenter takes captcha, register,
 * account-saving and push-setup requests, and the view exposes message, loading, error and success
 * callbacks for the presenter to drive.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.UserAccount
import android.content.Context

class RegisterContract {
    interface View2 : PresenterView<Presenter> {

        fun showMessage(message : String)
        fun onCaptchaSent()
        fun onRegisterSuccess()
        fun onLoginSuccess()
        fun showLoading()
        fun dismissLoading()
        fun showError(error : ErrorEntity)
    }

    interface Presenter : ActionHandler {

        fun requestCaptcha(phoneNumber : String)
        /**
         * The captcha passed here is the one the user received after a requestCaptcha call for the
         * same phone number.
         */
        fun register(phoneNumber : String, captcha : String, passwordEncrypted : String)
        fun saveUserAccount(user : UserAccount)
        fun registerPush(context : Context)
    }
}
