/*
 * Pairs the feedback screen's view and presenter. The presenter loads categories and submits
 * feedback. The view shows categories, errors and toasts, and receives the submit success through
 * its callbacks.
 */
package ai.ling.luka.app.unit.feedback

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.FeedbackCategoriesEntity
import ai.ling.luka.app.repo.entity.request.FeedbackEntity

class FeedbackContract {
    interface View: PresenterView<Presenter> {
        fun showError(error: ErrorEntity)
        fun showCategories(entity: FeedbackCategoriesEntity)
        fun showToast(str: String)
        fun onSubmitSucceeded()
    }

    interface Presenter: ActionHandler {
        fun loadCategories()
        fun submitFeedback(entity: FeedbackEntity)
    }
}
