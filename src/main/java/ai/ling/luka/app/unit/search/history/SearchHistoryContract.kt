/*
 * Declares this unit's view and presenter pair; neither interface adds members beyond
 * PresenterView and ActionHandler.
 */
package ai.ling.luka.app.unit.search.history

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView

class SearchHistoryContract {

    interface SearchHistoryView : PresenterView<SearchHistoryPresenter> {
    }

    interface SearchHistoryPresenter : ActionHandler {
    }
}
