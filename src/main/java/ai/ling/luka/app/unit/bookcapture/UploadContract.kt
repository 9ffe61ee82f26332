/*
 * Pairs the cover-upload view with its presenter. The view shows loading, errors and the matched
 * supported book. The presenter saves a book as a Flowable and uploads a cover file for a child,
 * reporting progress through a callback that takes two Long values.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.SupportBookEntity
import io.reactivex.Flowable
import java.io.File

interface UploadContract {

    interface UploadView : PresenterView<UploadPresenter> {

        fun showLoading()

        fun showError(error: ErrorEntity)

        fun showSupportBook(book: SupportBookEntity)
    }

    interface UploadPresenter : ActionHandler {

        fun saveBook(book: BookCaptureBook): Flowable<Unit>

        /**
         * @param [coverFile] The cover file needs to upload.
         */
        fun uploadCover(childId: String, coverFile: File, onProgress: (Long, Long) -> Unit)
    }
}
