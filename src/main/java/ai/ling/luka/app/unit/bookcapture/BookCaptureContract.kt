/*
 * Contract between the book-capture view and its presenter: the view exposes the current book uuid
 * and progress display, and the presenter saves or cancels saving a book.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import java.io.File

interface BookCaptureContract {
    interface View2 : PresenterView<Presenter> {
        fun getCurrentBookUuid(): String
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter: ActionHandler {
        /**
         * Saves the titled book from the given image files and reports back through a callback
         * taking two Long values.
         */
        fun saveBook(title: String, uris: List<File>, callback: (Long, Long) -> Unit)
        fun cancelSave()
    }
}
