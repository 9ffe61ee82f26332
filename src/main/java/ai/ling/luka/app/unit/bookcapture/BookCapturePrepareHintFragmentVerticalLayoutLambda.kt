/*
 * When invoked, finishes the prepare hint screen's activity if there is one. Before that, it
 * deletes the stored capture record for the fragment's UUID when that record is still capturing or
 * has no info and holds no pictures, and logs the result of the delete. A missing record only
 * skips the delete.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.captureStatusCapturing
import ai.ling.luka.app.repo.entity.captureStatusNoInfo
import ai.ling.skel.utils.Logger
import android.view.View
import org.jetbrains.anko._RelativeLayout

internal class BookCapturePrepareHintFragmentVerticalLayoutLambda(private val layout: _RelativeLayout, private val generator: BookCapturePrepareHintFragmentGenerator) : (View?) -> Unit {
override fun invoke(view: View?) {
  val uuid = generator.fragment.uuid
  val book = BookCaptureDb.instance.findByBookUuid(uuid).firstOrNull()
  book?.also {
    val status = it.captureStatus
    if ((status == captureStatusCapturing || status == captureStatusNoInfo) && it.pictures.size == 0) {
      Logger.log("delete ${uuid}: ${BookCaptureDb.instance.deleteBook(uuid)}")
    }
  }
  generator.fragment.activity?.finish()
}
}
