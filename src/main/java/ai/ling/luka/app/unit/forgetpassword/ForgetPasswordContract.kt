package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity

import android.content.Context

/**
 * Pairs view and presenter for the reset screen. resetPassword performs the password reset, and
 * the view's showResetLoading and onResetSuccess report its progress.
 */
class ForgetPasswordContract {
  interface ForgetPasswordView : PresenterView<ForgetPasswordPresenter> {
    fun showLoading()
    fun onRequestError(entity: ErrorEntity)
    fun showError(message: String)
    fun onCaptchaSent()
    fun showResetLoading()
    fun onResetSuccess()
  }

  interface ForgetPasswordPresenter : ActionHandler {
    fun registerPush(ctx: Context)
    fun requestCaptcha(phoneNumber: String)
    fun resetPassword(phoneNumber: String, captcha: String, password: String)
  }
}
