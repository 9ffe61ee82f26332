/*
 * Validates form input, calls UserRepository's RxJava streams and reports outcomes back to the
 * view through ErrorHandlingObserver callbacks. The presenter registers itself with its view on
 * construction. A reset runs three chained steps before the view hears of success.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.forgetpassword.ForgetPasswordContract.ForgetPasswordPresenter
import ai.ling.luka.app.unit.forgetpassword.ForgetPasswordContract.ForgetPasswordView
import ai.ling.skel.utils.Logger

import android.content.Context

class ForgetPasswordPresenterImpl(val view: ForgetPasswordView) : ForgetPasswordPresenter {
  /**
   * Registering here means the view has its presenter as soon as this object is constructed.
   */
  init {
    view.setPresenter(this)
  }

  /**
   * Primary and secondary actions do nothing for this screen.
   */
  override fun onPrimaryAction() {}

  override fun onSecondaryAction() {}

  override fun requestCaptcha(phoneNumber: String) {
    // A blank phone number stops before any request and is reported via showError, not
    // onRequestError.
    if (phoneNumber.isBlank()) {
      view.showError("手机号不能为空")
      return
    }

    view.showLoading()

    // The request carries the region of the default country.
    UserRepository.instance.sendCaptcha(CaptchaEntity(phoneNumber, 2,
        CountryRepository.findDefaultCountry().region))
        .subscribe(ErrorHandlingObserver({
          view.onCaptchaSent()
          Logger.info("")
        }, {
          view.onRequestError(it)
          Logger.error("")
        }))
  }

  override fun resetPassword(phoneNumber: String, captcha: String, password: String) {
    // Any blank field aborts the reset before the loading state is shown.
    if (phoneNumber.isBlank() || captcha.isBlank() || password.isBlank()) {
      view.showError("那啥不能为空")
      return
    }

    view.showResetLoading()

    // Reset, then load cached user data, then log in with its netease account. onResetSuccess
    // runs only after all three steps.
    UserRepository.instance.resetPassword(RegisterEntity(phoneNumber, password, captcha, CountryRepository.findDefaultCountry().region))
        .flatMap(UserDataFetcher)
        .map(NeteaseAccountSaver)
        .subscribe(ErrorHandlingObserver({
          Logger.debug("user data loaded")
          view.onResetSuccess()
        }, {
          Logger.error(it.message)
          view.showError(it.message!!)
        }))
  }

  /**
   * Both success and failure are only logged; the view is not notified.
   */
  override fun registerPush(ctx: Context) {
    UserRepository.instance.registerPush(ctx)
        .subscribe(ErrorHandlingObserver({
          Logger.info("jpush upload succeed")
        }, {
          Logger.info("jpush upload succeed")
        }))
  }
}
