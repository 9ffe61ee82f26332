/*
 * Declares the contract between a book upload screen and its presenter. The presenter loads and
 * pages a child's captured books, fetches a book's image zip and uploads voice files and image
 * zips. The view gets a matching result callback and its own error callback for each operation,
 * plus calls to show and hide loading.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookImageZipEntity
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import java.io.File

interface BookUploadContract {

    interface View2 : PresenterView<Presenter> {

        //加载错误
        fun showLoadError(error: ErrorEntity)

        fun showBooks(books: List<BookCaptureBook>)

        fun showUpdateError(error: ErrorEntity)

        fun showUpdatedBooks(books: List<BookCaptureBook>)

        fun showUploadError(error: ErrorEntity)

        fun showImageZip(imageZip: BookImageZipEntity)

        fun showImageZipError(error: ErrorEntity)

        fun showLoading()

        fun hideLoading()

    }

    interface Presenter : ActionHandler {
        fun uploadVoice(voiceFile: File, params: UpdateVoiceEntity, onProgress: (Long, Long) -> Unit)

        fun uploadImageZip()

        fun loadMoreBooks(childId: String)

        fun fetchImageZip(childId: String, bookId: String)

        fun loadBooks(childId: String)

    }
}
