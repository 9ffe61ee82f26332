/*
 * Loads favorite stories in two steps: it fetches user data first, then switches to the favorites
 * request. It also deletes favorites by id. Results go to the view passed in, and the init block
 * binds that view to this presenter.
 */
package ai.ling.luka.app.unit.favorite

import ai.ling.luka.app.repo.FavoriteRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.StoryListEntity
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.Observable

class FavoritePresenter(v: FavoriteContract.View):FavoriteContract.Presenter {
    private var view: FavoriteContract.View = v
    private val disposables = CompositeDisposable()

    /**
     * The user data only orders the chain. apply hands it on, but the favorites request does not
     * use it, so stories load only after fetchUserData emits.
     */
    private object StoriesMapper : Function<UserDataEntity, Observable<StoryListEntity>> {
        private fun fetchStories(entity: UserDataEntity): Observable<StoryListEntity> {
            return FavoriteRepository.getFavoriteStories()
        }

        override fun apply(t: UserDataEntity): Observable<StoryListEntity> {
            return fetchStories(t)
        }
    }

    init {
        view.setPresenter(this)
    }

    override fun loadFavorites() {
        // The view gets the story list's tracks. An error from either request reaches showError,
        // because flatMap passes upstream errors down.
        UserRepository.fetchUserData().flatMap(StoriesMapper).subscribe(ErrorHandlingObserver(
            { view.showStories(it.tracks) },
            { view.showError(it) }
        ))
    }

    override fun deleteFavorites(list: List<String>) {
        FavoriteRepository.removeFavorites(list).subscribe(ErrorHandlingObserver(
            { view.onDeleteSucceeded() },
            { view.onDeleteFailed() }
        ))
    }

    override fun onPrimaryAction() {

    }

    /**
     * Clearing the composite disposes whatever subscriptions were added to it.
     */
    override fun onSecondaryAction() {
        disposables.clear()
    }


}
