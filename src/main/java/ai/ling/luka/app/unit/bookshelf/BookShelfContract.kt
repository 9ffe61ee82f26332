/*
 * Declares the two sides of the shelf screen: the presenter loads pages of a child's books, and
 * the view receives a first page, an added page, a load error for either, or a message.
 */
package ai.ling.luka.app.unit.bookshelf

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BooKShelfEntity

class BookShelfContract {
    interface View : PresenterView<Presenter> {
        fun showBooks(books: List<BooKShelfEntity>)

        fun showMoreBooks(moreBooks: List<BooKShelfEntity>)

        fun showLoadError(error: ErrorEntity)

        fun showMoreLoadError(error: ErrorEntity)

        fun showToast(message: String)
    }

    interface Presenter : ActionHandler {
        fun loadBooks(childId: String, refresh: Boolean)
    }
}
