/*
 * Handles logout for the settings screen. The presenter attaches itself to the view when it is
 * built. logout then tells the view it has started and subscribes to the user repository's logout
 * stream. On success it clears local user data and signs out of the NIM client before reporting
 * success; on failure it passes the error message to the view.
 */
package ai.ling.luka.app.unit.setting

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService

import io.reactivex.disposables.CompositeDisposable

class SettingPresenter(v: SettingContract.SettingView) : SettingContract.SettingPresenter {
    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    private var view = v;
    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    private fun logoutNim() {
        NIMClient.getService(AuthService::class.java).logout()
    }

    override fun logout() {
        view.onLogoutStart()
        UserRepository.instance.logout()
                .subscribe(ErrorHandlingObserver(
                        { dummy ->
                            UserRepository.instance.clearUserData()
                            // This runs only after the repository logout has succeeded and local
                            // data is cleared, so the view hears of success after both sign-outs.
                            logoutNim()
                            view.onLogoutSuccess()
                        },
                        { error ->
                            view.onLogoutError(error.message!!)
                        }
                ))
    }
}
