/*
 * Defines the view and presenter pair for the book-scan screen. The view receives a scan result,
 * supported-book details, error text and a call to hide loading. The presenter saves and looks up
 * captured books through Flowable streams, and sends a child's scan and book confirmation by child
 * ID and ISBN.
 */
package ai.ling.luka.app.unit.scanbook

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.ScanBookResult
import ai.ling.luka.app.repo.entity.SupportBookEntity
import io.reactivex.Flowable
import io.realm.RealmResults

class ScanBookContract {

    interface ScanBookView : PresenterView<ScanBookPresenter> {
        fun showScanResult(result: ScanBookResult)
        fun showSupportBook(book: SupportBookEntity)
        fun showError(message: String)
        fun hideLoading()
    }

    interface ScanBookPresenter : ActionHandler{
        fun saveBook(book: BookCaptureBook): Flowable<Unit>
        fun queryBook(isbn: String): Flowable<RealmResults<BookCaptureBook>>
        fun submitScan(childId: String, isbn: String)
        fun confirmBook(childId: String, isbn: String)
    }

}
