/*
 * Declares the splash screen's presenter, which refreshes user data, and its view, which is told
 * whether that refresh succeeded or failed.
 */
package ai.ling.luka.app.unit.main

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class SplashContract {
    interface SplashPresenter: ActionHandler {
        fun fetchUserData()
    }

    interface SplashView: PresenterView<SplashPresenter> {
        fun onUserDataRefreshed()
        fun onUserDataRefreshFailed()
    }
}
