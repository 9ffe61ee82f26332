/*
 * Marks the first book of a Realm query result as uploading, with its progress reset to zero. The
 * same result list is then passed on down an RxJava chain.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.captureStatusUploading
import io.reactivex.functions.Function
import io.realm.RealmResults

object MarkUploadingMapper : Function<RealmResults<BookCaptureBook>, RealmResults<BookCaptureBook>> {

    override fun apply(t: RealmResults<BookCaptureBook>): RealmResults<BookCaptureBook> =
        markBooksUploading(t)

    private fun markBooksUploading(results: RealmResults<BookCaptureBook>): RealmResults<BookCaptureBook> =
        BookCaptureDb.instance.getRealm().also {
            // An empty list skips the transaction entirely, so nothing is written.
            if (results.isNotEmpty()) {
                // The three field writes sit between beginTransaction() and commitTransaction() on the same realm, which is then
                // closed.
                it.beginTransaction()
                // Each of the three writes fetches results.firstOrNull() again, so all of them hit
                // the same first book and every later book is left untouched.
                results.firstOrNull()?.let { book ->
                    book.captureStatus = captureStatusUploading
                }
                results.firstOrNull()?.isUploadingRecord = true
                results.firstOrNull()?.uploadProgress = 0
                it.commitTransaction()
                it.close()
            }
        }.let {
            // The realm that also returns is discarded here, and the caller gets back the very
            // list it passed in.
            results
        }
}
