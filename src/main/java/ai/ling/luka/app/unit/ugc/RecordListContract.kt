/*
 * Declares the presenter and view pair for the record list. The presenter's one action updates a
 * BookRecord with a new string, and the view shows loading and errors.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.request.BookRecord

class RecordListContract {

    interface RecordListPresenter : ActionHandler {
        fun updateRecord(new: String, old: BookRecord)
    }

    interface RecordListView : PresenterView<RecordListPresenter> {
        fun showError(error: ErrorEntity)

        fun showLoading()

        fun hideLoading()
    }
}
