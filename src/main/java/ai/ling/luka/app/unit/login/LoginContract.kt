package ai.ling.luka.app.unit.login

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.UserAccount
import android.content.Context

class LoginContract {

    /**
     * The login view exposes the entered account and can fill the inputs or move to the splash
     * screen.
     */
    interface View2 : ActionHandler {
        val account: UserAccount
        fun fillInputs(account: String, password: String)
        fun showAccount(account: UserAccount)
        fun startSplash(context: Context)
    }

    interface Presenter : PresenterView<View2> {
        fun onAccountCheck(account: String)
        fun onLoginClick()
        fun onRegisterClick()
    }
}
