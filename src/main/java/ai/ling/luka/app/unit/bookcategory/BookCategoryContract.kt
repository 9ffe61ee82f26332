/*
 * Declares the two sides of the book-category screen. The presenter loads pages of books by
 * category or by topic, and answers through showBooks for the first page, appendBooks for later
 * pages, or showError.
 */
package ai.ling.luka.app.unit.bookcategory

import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookEntity

class BookCategoryContract {

    interface BookCategoryView : PresenterView<BookCategoryPresenterApi> {
        /** Page 1: replaces the shown books. */
        fun showBooks(books: List<BookEntity>)

        fun appendBooks(books: List<BookEntity>)

        fun showError(error: ErrorEntity)
    }

    interface BookCategoryPresenterApi {
        fun onStart()

        fun onStop()

        /** loadType is the page (1 replaces, later pages append). */
        fun loadCategoryBooks(childId: String, categoryId: String, loadType: Int)

        fun loadTopicBooks(childId: String, topicId: String, loadType: Int)
    }
}
