package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureTagEntity
import ai.ling.luka.app.repo.entity.RecordBookIdEntity

/**
 * Pairs the presenter and view interfaces of the book capture screen.
 */
interface FillBookInfoContract {

    interface BookCapturePresenter : ActionHandler {

        fun onBookSelected(book: BookCaptureBook)

        fun refresh(childId: String)

        fun onBookDeleted(book: BookCaptureBook)

        fun onBackPressed()
    }

    interface BookCaptureView : PresenterView<BookCapturePresenter> {

        /**
         * The book may be null, so implementations must handle having none to show.
         */
        fun showBook(book: BookCaptureBook?)

        fun showRecordBookId(recordBookId: RecordBookIdEntity)

        fun showTags(tags: List<BookCaptureTagEntity>)

        /**
         * Refresh and load-more failures arrive through separate methods so the view can react to
         * each differently.
         */
        fun showRefreshError(error: ErrorEntity)

        fun showLoadMoreError(error: ErrorEntity)

        fun showImageZipError(error: ErrorEntity)

        fun showLoading()

        fun showVoiceUpdated()

        fun hideLoading()
    }
}
