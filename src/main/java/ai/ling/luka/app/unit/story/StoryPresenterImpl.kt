/*
 * Loads the story home page for the first protected child and hands it to the view. It also keeps
 * the categories on StoryRepository. The presenter registers itself with the view at construction.
 * loadData subscribes to the repository and routes the entity to showStoryHome or the error to
 * showError.
 */
package ai.ling.luka.app.unit.story

import ai.ling.luka.app.repo.StoryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger

import io.reactivex.disposables.CompositeDisposable

class StoryPresenterImpl(v: StoryContract.StoryView) : StoryContract.StoryPresenter {
    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    private val disposables = CompositeDisposable()
    private var view = v

    init {
        view.setPresenter(this)
    }


    override fun loadData() {
        val childId = UserRepository.instance.getFirstProtectedChild()?.id
        // With no child, or a blank id, nothing is requested and the view gets no callback at all.
        if (!childId.isNullOrBlank()) {
            StoryRepository.getStoryHome(childId!!).subscribe(
                    ErrorHandlingObserver(
                            {entity ->
                                view.showStoryHome(entity)
                                // The categories are stored on the repository object only after
                                // the view has been given the entity.
                                StoryRepository.categories = entity.categories
                            },
                            { error ->
                                view.showError(error)
                            }
                    )
            )
        } else {
            Logger.log("child id is null")
        }
    }
}
