/*
 * Groups the home view and presenter interfaces, with the view bound to the presenter.
 */
package ai.ling.luka.app.unit.home

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

/**
 * 首页
 */
class HomeContract {
    interface HomeView : PresenterView<HomePresenter>
    interface HomePresenter : ActionHandler
}
