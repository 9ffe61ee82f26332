/*
 * Fetches pages of 15 story albums for an id and pushes them to the view, replacing the list for
 * page 1 and appending for later pages. loadAlbums reads the category's album list and
 * loadMoreAlbums the recommended list, with the same paging rule.
 */
package ai.ling.luka.app.unit.storycategory

import ai.ling.luka.app.repo.StoryRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.storycategory.StoryCategoryContract.Presenter
import ai.ling.luka.app.unit.storycategory.StoryCategoryContract.View2
import io.reactivex.disposables.CompositeDisposable

class StoryCategoryPresenter(private var view: View2): Presenter {

    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        // Clearing disposes only subscriptions added to disposables; the loads below subscribe
        // without adding theirs.
        disposables.clear()
    }

    override fun loadMoreAlbums(id: String, page: Int) {
        StoryRepository.getRecommendedStoryAlbums(id, page, 15).subscribe(
            ErrorHandlingObserver(
                dataHandler = {
                    if (page == 1) {
                        view.showAlbums(it.albums)
                    } else {
                        view.appendAlbums(it.albums)
                    }
                },
                errorHandler = {
                    view.showError(it)
                }
            )
        )
    }

    override fun loadAlbums(id: String, page: Int) {
        StoryRepository.getStoryAlbums(id, page, 15).subscribe(ErrorHandlingObserver(
            dataHandler = {
                if (page == 1) {
                    view.showAlbums(it.albums)
                } else {
                    view.appendAlbums(it.albums)
                }
            },
            errorHandler = {
                view.showError(it)
            }
        ))
    }

}
