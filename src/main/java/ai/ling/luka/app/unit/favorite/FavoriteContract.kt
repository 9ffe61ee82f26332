/*
 * Pairs the favorites screen's view and presenter. The presenter loads favorite stories or deletes
 * them by id, and reports back through the view's callbacks, with separate success and failure
 * calls for deletes.
 */
package ai.ling.luka.app.unit.favorite

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryEntity

class FavoriteContract {
    interface View: PresenterView<Presenter> {
        fun showError(error: ErrorEntity)
        fun showStories(storyList: List<StoryEntity>)
        fun onDeleteSucceeded()
        fun onDeleteFailed()
    }

    interface Presenter: ActionHandler {
        fun loadFavorites()
        fun deleteFavorites(ids: List<String>)
    }
}
