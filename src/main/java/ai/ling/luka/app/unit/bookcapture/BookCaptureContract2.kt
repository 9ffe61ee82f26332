/*
 * Pairs a view that displays one BookCaptureBook with a presenter that loads a book by uuid and
 * saves one through a returned Flowable.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.Flowable

interface BookCaptureContract2 {

    interface View2 : PresenterView<Presenter> {
        fun showBook(book: BookCaptureBook)
    }

    interface Presenter : ActionHandler {
        fun loadBook(bookUuid: String)

        fun saveBook(book: BookCaptureBook): Flowable<Unit>
    }
}
