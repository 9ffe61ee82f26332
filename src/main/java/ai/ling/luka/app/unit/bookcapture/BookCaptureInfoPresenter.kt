/*
 * Loads one captured book by uuid from BookCaptureRepository and passes it to the view. loadBook
 * subscribes the single shared bookObserver to the repository stream. onPrimaryAction registers
 * that observer in the disposable set, and onSecondaryAction clears the set, which disposes it.
 * Saving goes straight through to the repository's own Flowable.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class BookCaptureInfoPresenter(val view: BookCaptureContract2.View2) :
    BookCaptureContract2.Presenter {

    // 所有 observable 的订阅都要记录在 disposable 里
    private val disposables = CompositeDisposable()

    /**
     * Shows only the first book of each emitted list and does nothing on an empty list; errors are
     * dropped by the empty handler.
     */
    private val bookObserver =
        ErrorHandlingObserver<List<BookCaptureBook>>(dataHandler = {
            it.firstOrNull()?.let { book ->
                view.showBook(book)
            }
        }, errorHandler = { })

    init {
        this.view.setPresenter(this)
    }


    override fun onPrimaryAction() {
        disposables.add(bookObserver)
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }


    override fun loadBook(bookUuid: String) {
        // Waits for the first emission whose isLoaded is true, so a result that is still loading
        // is never shown.
        BookCaptureRepository.instance.findBookByUuid(bookUuid)
            .filter { book -> book.isLoaded }
            .firstElement()
            .toObservable()
            .subscribe(bookObserver)
    }

    override fun saveBook(book: BookCaptureBook): Flowable<Unit> =
        BookCaptureRepository.instance.saveBook(book)
}
