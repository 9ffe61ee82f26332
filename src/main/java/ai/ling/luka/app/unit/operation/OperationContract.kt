/*
 * Defines the presenter and view interfaces for showing an operation: the presenter loads normal
 * or preview data by id, and the view receives parsed data or an error.
 */
package ai.ling.luka.app.unit.operation

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.entity.operation.OperationData

class OperationContract {
    interface OperationPresenter: ActionHandler {
        fun loadOperation(id: String)
        fun loadOperationPreview(id: String)
    }

    interface OperationView: PresenterView<OperationPresenter> {
        /**
         * Data may be null, so implementations must handle a missing result.
         */
        fun showOperation(data: OperationData?)
        fun showError(throwable: Throwable)
    }
}
