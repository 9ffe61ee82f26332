/*
 * Searches tracks for a keyword and page and routes the reply to the view: page 1 replaces the
 * list, later pages are appended, and errors go to showError. It binds itself to the view when
 * created, and onSecondaryAction clears its disposable set.
 */
package ai.ling.luka.app.unit.search.storylist

import ai.ling.luka.app.repo.SearchRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable

class SearchStoryListPresenterImpl(v: SearchStoryListContract.SearchStoryListView): SearchStoryListContract.SearchStoryListPresenter {
    private var view: SearchStoryListContract.SearchStoryListView = v

    private val disposables = CompositeDisposable()

    init {
        // Creating the presenter is enough to wire it into the view.
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun loadStories(keyword: String, page: Int) {
        SearchRepository.searchTracks(keyword, page).
        subscribe(ErrorHandlingObserver(
            {
                if(page == 1) {
                    view.showStories(it.tracks)
                }
                else {
                    view.appendStories(it.tracks)
                }
            },
            {
                view.showError(it)
            }
        ))
    }
}
