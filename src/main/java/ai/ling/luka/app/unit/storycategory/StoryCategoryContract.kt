/*
 * Declares the contract for the story category screen: the presenter loads album pages for a
 * category id, and the view either replaces its list with showAlbums or extends it with
 * appendAlbums.
 */
package ai.ling.luka.app.unit.storycategory

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryAlbumEntity

class StoryCategoryContract {

    interface View2: PresenterView<Presenter> {
        fun appendAlbums(albums: List<StoryAlbumEntity>)

        fun showAlbums(albums: List<StoryAlbumEntity>)

        fun showError(error: ErrorEntity)
    }
    interface Presenter: ActionHandler {
        fun loadAlbums(id: String, page: Int)

        fun loadMoreAlbums(id: String, page: Int)
    }

}
