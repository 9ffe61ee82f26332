/*
 * Declares the contract for the story album screen: the presenter loads an album's detail and adds
 * stories to favorites, and the view shows the detail, loading, empty, error and favorite results.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity

class StoryAlbumContract {

    interface View2 : PresenterView<Presenter> {
        fun showError(error: ErrorEntity)

        fun showAlbumDetail(detail: StoryAlbumDetailEntity)

        fun showLoading()
        fun showFavoriteError(error: ErrorEntity)
        fun showFavoriteSuccess()
        fun showEmptyState()
    }

    interface Presenter : ActionHandler {
        /**
         * 加载专辑详情
         */
        fun loadAlbumDetail(albumId: String)

        fun addFavorites(stories: List<String>)
    }

}
