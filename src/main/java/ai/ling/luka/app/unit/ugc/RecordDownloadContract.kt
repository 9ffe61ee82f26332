/*
 * Declares the presenter and view pair for a screen of voice records and downloads. The presenter
 * loads, pages, clears and deletes records, uploads a voice file while reporting progress, and
 * saves and reads a list of downloads. The view shows full or appended record lists and loading
 * state, and it has a separate error callback for each failing action.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.DownloadEntity
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import java.io.File

class RecordDownloadContract {

    /**
     * The record list is loaded and cleared by child id, while deleteRecord takes the whole
     * BookRecord.
     */
    interface RecordDownloadPresenter : ActionHandler {
        fun refreshRecords(childId: String)

        fun deleteRecord(tag: BookRecord)

        /**
         * updateProgress is given a progress value together with its total, both as Long, so a
         * caller can show a ratio.
         */
        fun uploadVoice(
            filePath: String,
            tempFile: File,
            bkFile: UpdateVoiceEntity,
            updateProgress: (progress: Long, total: Long) -> Unit
        )

        fun saveDownloads(downloadings: List<DownloadEntity>)

        /**
         * The return type allows null as well as an empty list, so callers must handle both.
         */
        fun getDownloads(): List<DownloadEntity>?

        fun loadMoreRecords(childId: String)

        fun clearRecords(childId: String)
    }

    interface RecordDownloadView : PresenterView<RecordDownloadPresenter> {
        fun showRecordDeleted(record: BookRecord)

        fun showRecords(records: List<RecordEntity>)

        fun showLoading()

        fun hideLoading()

        /**
         * 显示错误信息
         * @param message 错误提示信息
         */
        fun showMessageError(message: String, errorEntity: ErrorEntity)

        fun showMessage(message: String)

        /**
         * Paging, clearing and deleting each have their own error callback apart from showError,
         * so the view can react to each failure differently.
         */
        fun showLoadMoreError(error: ErrorEntity)

        fun showError(error: ErrorEntity)

        fun showClearError(error: ErrorEntity)

        fun showDeleteError(error: ErrorEntity)

        fun appendRecords(records: List<RecordEntity>)
    }
}
