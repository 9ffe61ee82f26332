/*
 * Runs story-album searches through SearchRepository and routes each result to the view: page 1
 * replaces the list, any other page is appended, and failures go to showError. It registers itself
 * with the view when constructed, and onSecondaryAction clears its disposables.
 */
package ai.ling.luka.app.unit.search.storyalbum

import ai.ling.luka.app.repo.SearchRepository
import ai.ling.luka.app.repo.entity.SearchResultEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable

class SearchStoryAlbumPresenterImpl(private var view: SearchStoryAlbumContract.StoryAlbumView) : SearchStoryAlbumContract.StoryAlbumPresenter {


    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun search(keyword: String, page: Int) {
        SearchRepository.searchAlbums(keyword,page).subscribe(
                ErrorHandlingObserver<SearchResultEntity>(
                {
                    // The fragment sends page 1 only from onReload, so a first page replaces
                    // whatever is listed.
                    if (page == 1) {
                        view.showAlbums(it.albums)
                    } else {
                        view.appendAlbums(it.albums)
                    }
                },
                {
                    view.showError(it)
                }
        ))
    }

    override fun search(filters: HashMap<String, String>, page: Int) {
        SearchRepository.searchAlbumsByQuery(filters,page).subscribe(
                ErrorHandlingObserver<SearchResultEntity>(
                {
                    // The same page rule as the keyword search, applied to filter results.
                    if (page == 1) {
                        view.showAlbums(it.albums)
                    } else {
                        view.appendAlbums(it.albums)
                    }
                },
                {
                    view.showError(it)
                }
        ))
    }
}
