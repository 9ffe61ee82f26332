package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity

import android.content.Context

/**
 * Pairs view and presenter for the reset screen. "register" performs the password reset, and the
 * view's register callbacks report its outcome.
 */
class ForgetPasswordContract {
  interface ForgetPasswordView : PresenterView<ForgetPasswordPresenter> {
    fun showLoading()
    fun onRequestError(entity: ErrorEntity)
    fun showError(message: String)
    fun onCaptchaSent()
    fun showRegisterLoading()
    fun onRegisterSuccess()
  }

  interface ForgetPasswordPresenter : ActionHandler {
    fun uploadPushToken(ctx: Context)
    fun requestCaptcha(phoneNumber: String)
    fun register(phoneNumber: String, captcha: String, password: String)
  }
}
