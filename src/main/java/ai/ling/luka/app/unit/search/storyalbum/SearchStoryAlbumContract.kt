/*
 * Defines the story-album search contract: the presenter takes either a keyword or a filter map
 * plus a page number, and the view gets a first page through showAlbums, later pages through
 * appendAlbums, or an error through showError.
 */
package ai.ling.luka.app.unit.search.storyalbum

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryAlbumEntity

class SearchStoryAlbumContract {
    interface StoryAlbumPresenter : ActionHandler{

        fun search(keyword: String, pageNumber: Int)

        fun search(filters: HashMap<String, String>, page: Int)
    }

    interface StoryAlbumView : PresenterView<StoryAlbumPresenter>{

        fun showAlbums(albums: MutableList<StoryAlbumEntity>)

        fun showError(error: ErrorEntity)

        fun appendAlbums(albums: MutableList<StoryAlbumEntity>)

    }

}
