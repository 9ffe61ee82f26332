/*
 * Presents book scanning. Saving and querying captured books pass straight to
 * BookCaptureRepository, and its Flowable is returned for the caller to subscribe to. submitScan
 * and confirmBook start BookRepository requests and route each result or error to the view. Only
 * confirmBook's observers go into the shared CompositeDisposable, so onSecondaryAction disposes
 * those but not scan observers.
 */
package ai.ling.luka.app.unit.scanbook

import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.ScanBookResult
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.repo.entity.request.ScanBookEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Flowable
import io.realm.RealmResults

class ScanBookPresenterImpl(private val view: ScanBookContract.ScanBookView): ScanBookContract.ScanBookPresenter {
    private val disposables = CompositeDisposable()

    /**
     * A new observer for each confirmBook call, held until the next pause: a disposed one stays
     * silent, so one shared observer would drop every answer after the first pause.
     */
    private val resultObserver get() = ErrorHandlingObserver<SupportBookEntity>(dataHandler = {
        view.showSupportBook(it)
    }, errorHandler = {
        view.showError(it.message)
    }).also { disposables.add(it) }

    init {
        view.setPresenter(this)
    }

    fun getView() = view

    override fun saveBook(book: BookCaptureBook): Flowable<Unit> {
        return BookCaptureRepository.saveBook(book)
    }

    override fun queryBook(isbn: String): Flowable<RealmResults<BookCaptureBook>> {
        return BookCaptureRepository.findBookByIsbn(isbn)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        // clear disposes the held observers but keeps the composite usable; after dispose, every
        // later add would dispose the new observer at once.
        disposables.clear()
    }

    override fun submitScan(childId: String, isbn: String) {
        // With a blank child ID or ISBN nothing happens: no request, no message and no change to
        // loading.
        if (childId.isNotBlank() && isbn.isNotBlank()) {
            view.hideLoading()
            // This observer is not added to disposables, so onSecondaryAction does not dispose it.
            BookRepository.scanBook(ScanBookEntity(childId, isbn)).subscribe(ErrorHandlingObserver<ScanBookResult>(dataHandler = {
                view.showScanResult(it)
            }, errorHandler = {
                view.showError(it.message)
            }))
        }
    }

    override fun confirmBook(childId: String, isbn: String) {
        // Loading is hidden as soon as the request is subscribed, before any answer, and each call
        // takes a fresh observer from resultObserver.
        BookRepository.getSupportBook(childId, isbn)
                .doOnSubscribe { view.hideLoading() }
                .subscribe(resultObserver)
    }



}
