/*
 * Fetches feedback categories and submits feedback through FeedbackRepo, turning each outcome into
 * one view call. Every observer is registered in one composite, so onSecondaryAction disposes all
 * outstanding requests at once. The init block binds the view to this presenter.
 */
package ai.ling.luka.app.unit.feedback

import ai.ling.luka.app.repo.FeedbackRepo
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.FeedbackCategoriesEntity
import ai.ling.luka.app.repo.entity.request.FeedbackEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable

class FeedbackPresenter(v: FeedbackContract.View): FeedbackContract.Presenter {
    private var view: FeedbackContract.View = v
    private val disposables = CompositeDisposable()
    /**
     * A new observer for each call, kept in [disposables] until the screen pauses.
     */
    private fun categoriesObserver() = ErrorHandlingObserver<FeedbackCategoriesEntity>(
        {
           view.showCategories(it)
        }, {
            view.showError(it)
        }
    )

    /**
     * The success payload is unused. A failure shows the error's message as a toast and leaves the
     * form open so the user can submit again.
     */
    private fun submitObserver() = ErrorHandlingObserver<List<Empty>>(
        {
            view.onSubmitSucceeded()
        }, {
            view.showToast(it.message)
        }
    )
    init {
        view.setPresenter(this)
    }

    override fun loadCategories() {
        // The observer is added to disposables as it subscribes, so a pause that comes before the
        // response can still dispose it.
        FeedbackRepo.fetchFeedbackCategories().subscribe(categoriesObserver().also { disposables.add(it) })
    }

    override fun submitFeedback(entity: FeedbackEntity) {
        FeedbackRepo.submitFeedback(entity).subscribe(submitObserver().also { disposables.add(it) })
    }

    override fun onPrimaryAction() {
        // Runs from the fragment's onResume.
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }
}
