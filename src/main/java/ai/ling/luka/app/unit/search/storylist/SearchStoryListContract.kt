/*
 * Pairs a presenter that loads search stories for a keyword and page with a view that shows them.
 */
package ai.ling.luka.app.unit.search.storylist

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryEntity

class SearchStoryListContract {
    interface SearchStoryListPresenter: ActionHandler {
        fun loadStories(keyword: String, page: Int)
    }

    interface SearchStoryListView: PresenterView<SearchStoryListPresenter> {
        fun showStories(storyList: List<StoryEntity>)
        /**
         * Adds a further page after those already shown, unlike showStories, which replaces the
         * list.
         */
        fun appendStories(storyList: List<StoryEntity>)

        fun showError(error: ErrorEntity)
    }
}
