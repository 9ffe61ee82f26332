package ai.ling.luka.app.unit.login

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.UserAccount
import android.content.Context

class LoginContract {

    /**
     * Logs in with the entered phone number and password, keeps the account for the next login
     * and registers for push.
     */
    interface Presenter : ActionHandler {
        val account: UserAccount
        fun login(account: String, password: String)
        fun saveAccount(account: UserAccount)
        fun registerPush(context: Context)
    }

    interface View : PresenterView<Presenter> {
        fun showError(message: String)
        fun onLoginStarted()
        fun onLoginSucceeded()
    }
}
