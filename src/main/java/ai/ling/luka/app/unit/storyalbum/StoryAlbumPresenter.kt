/*
 * Loads album details and adds favorites for the story album view, passing each result or error to
 * the view through ErrorHandlingObserver callbacks. The presenter registers itself with the view
 * when constructed.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.repo.FavoriteRepository
import ai.ling.luka.app.repo.StoryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.storyalbum.StoryAlbumContract.Presenter
import ai.ling.luka.app.unit.storyalbum.StoryAlbumContract.View2
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

class StoryAlbumPresenter(private var view: View2) : Presenter {

    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        // Clearing disposes only subscriptions added to disposables, which here is the detail
        // load.
        disposables.clear()
    }

    override fun loadAlbumDetail(albumId: String) {
        val observer = ErrorHandlingObserver<StoryAlbumDetailEntity>(
            dataHandler = {
                view.showAlbumDetail(it)
            },
            errorHandler = {
                view.showError(it)
            }
        )
        // User data is fetched first, and the album request starts only after it emits.
        // AlbumDetailLoader ignores the user data, so the user fetch only orders the calls, and a
        // failed user fetch reaches showError without requesting the album.
        UserRepository.fetchUserData()
            .flatMap(AlbumDetailLoader(albumId))
            .subscribe(observer)
        // Tracking the observer lets onSecondaryAction dispose a detail load that is still
        // running.
        disposables.add(observer)
    }

    override fun addFavorites(stories: List<String>) {
        // This subscription is not added to disposables, so onSecondaryAction does not cancel it.
        FavoriteRepository.addFavorites(stories).subscribe(ErrorHandlingObserver(
            dataHandler = { view.showFavoriteSuccess() },
            errorHandler = { view.showFavoriteError(it) }
        ))
    }

    /**
     * Maps each emitted user data to the album-detail Observable for the albumId fixed at
     * construction.
     */
    private class AlbumDetailLoader(
        private val albumId: String
    ) : Function<UserDataEntity, Observable<StoryAlbumDetailEntity>> {

        override fun apply(t: UserDataEntity): Observable<StoryAlbumDetailEntity> = loadDetail(t)

        fun loadDetail(entity: UserDataEntity): Observable<StoryAlbumDetailEntity> {
            return StoryRepository.getStoryAlbumDetail(albumId)
        }

    }

}
