/*
 * Declares the book detail screen's presenter and view interfaces. The presenter loads book
 * details, the first-time record status and voices for recording, and it syncs to the device. The
 * view gets loading toggles and data callbacks, and reports general, voice and sync errors through
 * separate methods.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.IsFirstTimeRecordEntity
import ai.ling.luka.app.repo.entity.UiBookVoiceEntity
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity

class BookDetailContract {
    interface BookDetailPresenter : ActionHandler {
        fun loadFirstTimeRecord(childId: String, bookId: String, )

        fun syncToDevice(childId: String, requestEntity: SyncToDeviceEntity, )

        fun loadBookDetail(childId: String, bookId: String, voiceTag: String, index: Int, selectFirst: Boolean, )

        fun loadVoicesForRecording(childId: String, bookId: String, source: String, )

    }


    interface BookDetailView : PresenterView<BookDetailPresenter> {
        fun showLoading()

        fun hideLoading()

        fun showError(error: ErrorEntity)

        fun showBookDetail(bookDetail: BookDetailEntity)
        fun showFirstTimeRecord(firstTimeRecordEntity: IsFirstTimeRecordEntity)

        fun showMessage(message: String, )

        fun showVoiceList(list: List<UiBookVoiceEntity>)

        /**
         * Voice and sync failures have their own callbacks, so the view can report them apart from
         * errors loading the page.
         */
        fun showVoiceError(error: ErrorEntity)

        fun showSyncError(error: ErrorEntity)
    }
}
