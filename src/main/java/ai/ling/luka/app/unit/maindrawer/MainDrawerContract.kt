/*
 * Pairs a drawer view that holds its presenter with a presenter that only handles actions.
 */
package ai.ling.luka.app.unit.maindrawer

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class MainDrawerContract {

    interface MainDrawerView : PresenterView<MainDrawerPresenter>
    interface MainDrawerPresenter : ActionHandler

}
