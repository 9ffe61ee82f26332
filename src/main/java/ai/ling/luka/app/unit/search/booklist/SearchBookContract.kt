/*
 * Declares the view and presenter pair for the book search list. The presenter loads a numbered
 * page either by keyword or by a query map, and the view responds by showing, appending or
 * reporting an error.
 */
package ai.ling.luka.app.unit.search.booklist

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookEntity

class SearchBookContract {

    interface SearchBookView: PresenterView<SearchBookPresenter> {

        fun showError(error: ErrorEntity)
        fun appendBooks(bookList: List<BookEntity>)
        fun showBooks(bookList: List<BookEntity>)

    }

    interface SearchBookPresenter: ActionHandler {

        /**
         * Page numbers start at 1, and implementations treat page 1 as a fresh result rather than
         * an extra page.
         */
        fun loadBooksByKeyword(childId: String, keyword: String, pageNumber: Int)
        fun loadBooksByQuery(childId: String, query: HashMap<String, String>, pageNumber: Int)

    }

}
