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
     * One observer per request type, reused by every call of loadCategories and submitFeedback.
     */
    private val categoriesObserver = ErrorHandlingObserver<FeedbackCategoriesEntity>(
        {
           view.showCategories(it)
        }, {
            view.showError(it)
        }
    )

    private val submitObserver = ErrorHandlingObserver<List<Empty>>(
        {
            view.onSubmitSucceeded()
        }, {
            // Submit errors become a toast rather than the error view used when categories fail.
            view.showToast(it.message)
        }
    )
    init {
        view.setPresenter(this)
    }

    override fun loadCategories() {
        FeedbackRepo.fetchFeedbackCategories().subscribe(categoriesObserver)
    }

    override fun submitFeedback(entity: FeedbackEntity) {
        FeedbackRepo.submitFeedback(entity).subscribe(submitObserver)
    }

    override fun onPrimaryAction() {
        // Runs from the fragment's onResume with both shared observers.
        disposables.a(categoriesObserver)
        disposables.a(submitObserver)
    }

    override fun onSecondaryAction() {
        disposables.a()
    }
}
