/*
 * Runs phone registration for a RegisterContract.View2: it checks input, requests a captcha, then
 * registers, loads the user's data and signs in to NIM. Constructing it binds it to the view. Each
 * request is an Rx chain subscribed with an ErrorHandlingObserver whose handlers report back to
 * the view. Captcha and registration requests both carry the default country's region.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserAccount
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import android.content.Context

class RegisterPresenter(private val view: RegisterContract.View2) : RegisterContract.Presenter {
    init {
        view.setPresenter(this)
    }

    fun getView() = view

    override fun onPrimaryAction() {}

    override fun onSecondaryAction() {}


    override fun requestCaptcha(phoneNumber: String) {
        // A blank number stops here with a message, so no loading indicator is shown and no
        // request is sent.
        if (phoneNumber.isBlank()) {
            view.showMessage("手机号不能为空")
            return
        }
        view.showLoading()
        // On success the loading indicator is dismissed and the view is told the captcha went out;
        // errors go to showError.
        UserRepository.sendCaptcha(CaptchaEntity(phoneNumber, 1, CountryRepository.findDefaultCountry().region))
                .subscribe(ErrorHandlingObserver(dataHandler = {
                             view.dismissLoading()
                             view.onCaptchaSent()
                             Logger.info("")
                                 },
                                 errorHandler = {
                                     view.showError(it)
                                 })
                )
    }

    override fun register(phoneNumber: String, captcha: String, password: String) {

        // Any one blank field aborts before a network call is made.
        if (phoneNumber.isBlank() || captcha.isBlank() || password.isBlank()) {
            view.showMessage("那啥不能为空")
            return
        }
        // After registering, load the user data and sign in to NetEase with it
        UserRepository.register(RegisterEntity(
                phoneNumber, password, captcha, CountryRepository.findDefaultCountry().region
        )).flatMap {
            // Runs only after registration succeeds; the register response itself is dropped.
            UserRepository.fetchUserData()
        }.map {
            // The user data's netease field drives loginNim, and its return value is what the
            // success handler logs as the token.
            UserRepository.loginNim(it.netease)
        }.subscribe(ErrorHandlingObserver(dataHandler = {
            Logger.debug("token = $it")
            view.onRegisterSuccess()
        }, errorHandler = {
            view.showMessage(it.message!!)
            Logger.error(it.message)
        }))

    }

    override fun registerPush(ctx: Context) {
        // Both outcomes are only logged, and the view is not notified.
        UserRepository.registerPush(ctx)
                .subscribe(ErrorHandlingObserver(dataHandler = {
                    Logger.info("jpush upload succeed")
                }, errorHandler = {
                    Logger.info("jpush upload succeed")
                }))

    }

    override fun saveUserAccount(account: UserAccount) {
        UserRepository.setUserAccount(account)
    }
}
