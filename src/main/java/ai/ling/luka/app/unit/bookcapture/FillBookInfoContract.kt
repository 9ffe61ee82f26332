/*
 * Defines the contract between the screen for filling in a captured book's details and its
 * presenter. The presenter loads a book by its uuid, loads tags, and creates or updates a record
 * book. The view receives the book, the new record book id and the tags, along with loading state
 * and completion.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureTagEntity
import ai.ling.luka.app.repo.entity.RecordBookIdEntity

interface FillBookInfoContract {

    interface BookCapturePresenter : ActionHandler {

        fun createRecordBook(book: BookCaptureBook)

        fun loadBook(bookUuid: String)

        fun updateRecordBook(book: BookCaptureBook)

        fun loadTags()
    }

    interface BookCaptureView : PresenterView<BookCapturePresenter> {

        /**
         * The parameter is nullable, so the view must handle a load that yields no book.
         */
        fun showBook(book: BookCaptureBook?)

        fun showRecordBookId(recordBookId: RecordBookIdEntity)

        fun showTags(tags: List<BookCaptureTagEntity>)

        /**
         * Loading the tags, creating the record book and updating it fail through separate
         * methods so the view can react to each differently.
         */
        fun showTagsError(error: ErrorEntity)

        fun showCreateError(error: ErrorEntity)

        fun showUpdateError(error: ErrorEntity)

        fun showLoading()

        fun onBookUpdated()

        fun hideLoading()
    }
}
