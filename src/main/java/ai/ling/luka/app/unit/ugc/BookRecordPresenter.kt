/*
 * Deletes a book's cached files on an io thread when updateRecord is called, while the view shows
 * loading, and reports the outcome on the main thread through one shared saveObserver.
 * onPrimaryAction adds that observer to a CompositeDisposable, and onSecondaryAction clears it.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.rx.ErrorHandlingObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BookRecordPresenter(val view: RecordListContract.RecordListView) :
    RecordListContract.RecordListPresenter {

    private val disposables = CompositeDisposable()

    override fun onPrimaryAction() {
        disposables.add(saveObserver)
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun updateRecord(
        childId: String,
        bookRecord: BookRecord
    ) {
        // The emitted empty list only triggers the chain, and doing the deletion inside map places
        // it on the io scheduler. Note that bookRecord.bookId, not childId, is what gets passed
        // on.
        Observable.just(listOf<Empty>())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { view.showLoading() }
            .map {
                clearChildCache(bookRecord.bookId)
                return@map it
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(saveObserver)
    }

    private fun clearChildCache(childId: String) {
        BookCacheFiles.deleteBookFiles(childId)
    }

    private val saveObserver =
        ErrorHandlingObserver<List<Empty>>({ _ -> view.hideLoading() }, { view.showError(it) })

    /**
     * Kotlin runs initializers in declaration order, so saveObserver already exists when the view
     * receives this presenter.
     */
    init {
        view.setPresenter(this)
    }
}
