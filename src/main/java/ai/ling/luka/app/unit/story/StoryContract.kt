/*
 * Pairs the story screen's view, which shows either a home entity or an error, with a presenter
 * that loads that data.
 */
package ai.ling.luka.app.unit.story

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryHomeEntity

class StoryContract {
    interface StoryView : PresenterView<StoryPresenter> {
        fun showError(error: ErrorEntity)
        fun showStoryHome(entity: StoryHomeEntity)
    }

    interface StoryPresenter: ActionHandler {
        fun loadData()
    }
}
