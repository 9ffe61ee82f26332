package ai.ling.luka.app.unit.scanbook

import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.repo.entity.request.ScanBookEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.a_2
import io.reactivex.g
import io.realm.au

class ScanBookPresenterImpl(private val view: ScanBookContract.ScanBookView): ScanBookContract.ScanBookPresenter {
    private val disposables = a_2()

    /**
     * This single observer is shared by every confirmBook call and is also handed to disposables
     * in onPrimaryAction.
     */
    private val resultObserver = ErrorHandlingObserver<SupportBookEntity>(onSuccess = {
        view.showSupportBook(it)
    }, onError = {
        view.showError(it.message)
    })

    init {
        view.setPresenter(this)
    }

    fun getView() = view

    override fun saveBook(book: BookCaptureBook): g<Unit> {
        return BookCaptureRepository.saveBook(book)
    }

    override fun queryBook(isbn: String): g<au<BookCaptureBook>> {
        return BookCaptureRepository.findBookByIsbn(isbn)
    }

    override fun onPrimaryAction() {
        disposables.a(resultObserver)
    }

    override fun onSecondaryAction() {
        disposables.a()
    }

    override fun submitScan(childId: String, isbn: String) {
        // If the child id or ISBN is blank, nothing is sent and the view gets no message.
        if (childId.isNotBlank() && isbn.isNotBlank()) {
            view.hideLoading()
            // Each scan gets its own observer, so scan results reach showScanResult and never
            // showSupportBook.
            BookRepository.scanBook(ScanBookEntity(childId, isbn)).subscribe(ErrorHandlingObserver(onSuccess = {
                view.showScanResult(it)
            }, onError = {
                view.showError(it.message)
            }))
        }
    }

    override fun confirmBook(childId: String, isbn: String) {
        BookRepository.getSupportBook(childId, isbn)
                .a { view.hideLoading() }
                .subscribe(resultObserver)
    }



}
