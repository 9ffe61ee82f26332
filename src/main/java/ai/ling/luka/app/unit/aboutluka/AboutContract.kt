/*
 * Declares the paired view and presenter contracts for the About screen.
 */
package ai.ling.luka.app.unit.aboutluka

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class AboutContract {
  interface AboutView : PresenterView<AboutPresenter>

  interface AboutPresenter : ActionHandler
}
