/*
 * A presenter that registers itself with its view when constructed; onSecondaryAction clears its
 * CompositeDisposable and onPrimaryAction does nothing.
 */
package ai.ling.luka.app.unit.search.history

import io.reactivex.disposables.CompositeDisposable

class SearchHistoryPresenterImpl(private var view: SearchHistoryContract.SearchHistoryView) : SearchHistoryContract.SearchHistoryPresenter {
    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }



    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun onPrimaryAction() {
    }
}
