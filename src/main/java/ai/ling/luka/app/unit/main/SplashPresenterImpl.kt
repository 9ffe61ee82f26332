/*
 * Binds itself as the splash view's presenter and refreshes user data. A non-null result triggers
 * a Nim login with its netease value before the view hears of success; a null result reports
 * failure.
 */
package ai.ling.luka.app.unit.main

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.main.SplashContract.SplashPresenter
import ai.ling.luka.app.unit.main.SplashContract.SplashView

class SplashPresenterImpl(private val view: SplashView) : SplashPresenter {
    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {

    }

    override fun fetchUserData() {
        val userData = UserRepository.instance.refreshUserData()
        userData?.let {
            UserRepository.instance.loginNim(it.netease)
            view.onUserDataRefreshed()
        } ?: view.onUserDataRefreshFailed()
    }
}
