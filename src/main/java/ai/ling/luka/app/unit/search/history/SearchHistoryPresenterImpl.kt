package ai.ling.luka.app.unit.search.history

import io.reactivex.disposables.a_2

class SearchHistoryPresenterImpl(private var view: SearchHistoryContract.SearchHistoryView) : SearchHistoryContract.SearchHistoryPresenter {
    private val disposables = a_2()

    init {
        // Hands itself to the view as soon as it is constructed.
        view.setPresenter(this)
    }



    override fun onSecondaryAction() {
        disposables.a()
    }

    override fun onPrimaryAction() {
    }
}
