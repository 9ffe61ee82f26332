/*
 * Turns repository search results into view calls. Page 1 replaces the list, and later pages are
 * appended. Keyword searches are tracked in a CompositeDisposable that onSecondaryAction clears.
 * When one is disposed, a lambda that repeats that request is stored, and onPrimaryAction runs it
 * once. Query searches are not tracked, so pausing neither cancels nor replays them.
 */
package ai.ling.luka.app.unit.search.booklist

import ai.ling.luka.app.repo.SearchRepository
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable

class SearchBookPresenterImpl(private var view: SearchBookContract.SearchBookView): SearchBookContract.SearchBookPresenter {

    private val disposables = CompositeDisposable()

    /**
     * Holds only the most recently disposed keyword request; each new disposal overwrites it.
     */
    private var cancelledKeywordSearch: (() -> Unit)? = null

    init {
        view.setPresenter(this)
    }

    override fun loadBooksByKeyword(childId: String, keyword: String, pageNumber: Int) {
        SearchRepository.instance.searchBooks(childId, keyword, pageNumber)
                .doOnDispose { cancelledKeywordSearch = { loadBooksByKeyword(childId, keyword, pageNumber) } }
                .doOnSubscribe { disposables.add(it) }
                .subscribe(ErrorHandlingObserver<BookListEntity>(
                        {
                            if (pageNumber == 1) {
                                view.showBooks(it.picture_books)
                            } else {
                                view.appendBooks(it.picture_books)
                            }
                        },
                        { view.showError(it) }
                ))
    }

    override fun loadBooksByQuery(childId: String, query: HashMap<String, String>, pageNumber: Int) {
        // Not added to disposables, so onSecondaryAction does not cancel this request.
        SearchRepository.instance.searchBooksByQuery(childId, query, pageNumber)
                .subscribe(ErrorHandlingObserver<BookListEntity>(
                        {
                            if (pageNumber == 1) {
                                view.showBooks(it.picture_books)
                            } else {
                                view.appendBooks(it.picture_books)
                            }
                        },
                        { view.showError(it) }
                ))
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    /**
     * Called from the fragment's onResume; reissues a keyword search cancelled by onPause.
     */
    override fun onPrimaryAction() {
        // The field is cleared before invoking, so the stored request runs once. The new
        // subscription may then store a fresh lambda if it is cancelled too.
        cancelledKeywordSearch?.also { cancelledKeywordSearch = null }?.invoke()
    }
}
