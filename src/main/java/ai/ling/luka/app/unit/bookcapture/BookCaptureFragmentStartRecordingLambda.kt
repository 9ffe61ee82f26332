/*
 * Dismisses the dialog. If a capture record exists for the fragment's book UUID, it opens the
 * recording screen with that book's info, its first tag and its press name, passing an empty
 * string for a missing tag or press. The dialog's activity is then finished and an upload event is
 * posted, whether or not a record was found.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.constant.BookCaptureUploadedEvent
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.unit.ugc.RecordActivity
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import org.jetbrains.anko.startActivity

class BookCaptureFragmentStartRecordingLambda(private val dialog: CenterCommonDialog) : () -> Unit {
override fun invoke() {
  dialog.dismiss()
  val uuid = BookCaptureFragment.getBookUuid()

  BookCaptureDb.instance.findByBookUuid(uuid).firstOrNull()?.let { now ->
    dialog.startActivity<RecordActivity>(
      RecordActivity.bookDetailKey to FillBookInfoFragment.createBookInfo(now),
      RecordActivity.bookTagKey to (now.bookTags.map { it.string }.firstOrNull() ?: ""),
      RecordActivity.bookPressKey to (now.pressName ?: ""),
      BookCaptureActivity.bookUuidKey to uuid)
  }
  dialog.activity.finish()
  BookCaptureUploadedEvent().post()
}
}
