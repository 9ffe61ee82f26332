/*
 * Handles taps on the Next button. While pages remain it advances to the next page; on the last
 * page it reports a finish analytics event and uploads the recording as a BookRecord. If a
 * complete cached copy of every page already exists, the upload waits for the user to confirm
 * overwriting it in a dialog on RecordActivity. The next button is disabled right before each
 * upload call.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.skel.utils.Logger

import android.view.View
import android.widget.TextView

import org.jetbrains.anko.enabled

class RecordFragmentNextPageClick(private val recordFragment: RecordFragment,
                                  private val receiver: TextView)
    : Function1<View?, Unit> {
    override fun invoke(v: View?) {
        // With 5 pages, a currentPage of 4 calls nextPage, while a currentPage of 5 takes the
        // finish branch.
        if (recordFragment.currentPage < recordFragment.pages.size) {
            recordFragment.nextPage()
        } else {
            // 完成录音
            val task = recordFragment.bookDetail
            // Analytics is sent only when bookDetail is non-null; the upload below runs either
            // way.
            task?.let {
                // Capture sessions report a different event with more fields (tag, press, ISBN)
                // and use pictureBook.id, while normal sessions report analysisBookId.
                if (recordFragment.isCapture) {
                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.CaptureBookRecordFinish,
                                                    AnalysisTracker.bookName to it.pictureBook.name,
                                                    AnalysisTracker.bookId to it.pictureBook.id,
                                                    AnalysisTracker.bookTag to recordFragment.bookTag,
                                                    AnalysisTracker.bookPress to recordFragment.bookPress,
                                                    AnalysisTracker.bookIsbn to it.pictureBook.isbn)
                } else {
                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.FinishBookRecord,
                                                    AnalysisTracker.bookId to it.pictureBook.analysisBookId,
                                                    AnalysisTracker.bookName to it.pictureBook.name)
                }
            }
            // 只要可以确认已经完成了，就提示是否覆盖之前的；否则直接上传
            val childInfo = CurrentChild.child

            // With no current child, the user id is an empty string, and the upload still runs
            // with that id.
            val userId = childInfo?.id ?: ""
            // If every page is already cached, the user chooses: confirm regenerates and uploads,
            // cancel runs discardTakeAndClose and does not upload.
            if (BookCacheFiles.hasCachedPages(BookCacheFiles.getBookDir(recordFragment.book), recordFragment.pages)) {
                Logger.info("已经有一份${recordFragment.book.name}完整的录音了")
                (recordFragment.activity as RecordActivity)
                    .showConfirmDialog(
                        msg = getAppString(R.string.audio_record_dialog_title_overwrite),
                        onConfirm = {
                            recordFragment.deletePreviousRecording()
                            recordFragment.nextButton.enabled = false
                            recordFragment.uploadRecord(userId, BookRecord(userId, recordFragment.book.id))
                        },
                        onCancel = {
                            recordFragment.discardTakeAndClose()
                        })
            } else {
                // This matches the confirm path except that the previous recording is not deleted
                // first.
                recordFragment.nextButton.enabled = false
                recordFragment.uploadRecord(userId, BookRecord(userId, recordFragment.book.id))
            }
        }
    }
}
