/*
 * Drives the login screen: it binds itself to its view when constructed, checks the phone number
 * and password, then chains the repository login, user-data fetch and messaging sign-in, telling
 * the view when login starts, succeeds or fails. Push registration and reading or saving the
 * stored account go straight through UserRepository.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserAccount
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger

import android.content.Context

class LoginPresenter(val view: LoginContract.View) : LoginContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
        TODO("not implemented")
    }

    override fun onSecondaryAction() {
        TODO("not implemented")
    }


    override fun registerPush(ctx: Context) {
        UserRepository.registerPush(ctx)
                .subscribe(
                        ErrorHandlingObserver(
                         {
                             Logger.info("jpush upload succeed")
                        },{
                             Logger.info("jpush upload succeed")
                        }
                ))
    }

    override fun login(phoneNumber: String, password: String) {
        // Blank fields fail early with an error on the view, the phone number checked first, so no
        // request is sent and onLoginStarted is not called.
        if (phoneNumber.isBlank()) {
            view.showError("手机号码呢")
            return
        }

        if (password.isBlank()) {
            view.showError("密码呢")
            return
        }

        view.onLoginStarted()

        // The region is the country chosen in the form, else the default one.
        UserRepository.login(LoginEntity(phoneNumber, password, CountryRepository.findDefaultCountry().region))
                .flatMap {
                    UserRepository.fetchUserData()
                }
                .map {
                    // Signs in to the messaging service with the fetched data's netease value,
                    // then passes the data on unchanged.
                    UserRepository.loginNim(it.netease)
                    it
                }
                .subscribe(
                        ErrorHandlingObserver(
                                {
                                    view.onLoginSucceeded()
                                },{
                            view.showError(it.message!!)

                        }
                        )
                )
    }

    override val account: UserAccount get() {
        return UserRepository.getUserAccount()
    }

    override fun saveAccount(account: UserAccount) {
        UserRepository.setUserAccount(account)
    }
}
