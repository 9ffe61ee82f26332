package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.captureStatusUploading
import io.reactivex.functions.Function
import io.realm.au

object MarkUploadingMapper : Function<au<BookCaptureBook>, au<BookCaptureBook>> {

    override fun apply(t: au<BookCaptureBook>): au<BookCaptureBook> =
        markBooksUploading(t)

    /**
     * Only the first book is marked; an empty list leaves the realm untouched and is returned
     * unchanged.
     */
    private fun markBooksUploading(results: au<BookCaptureBook>): au<BookCaptureBook> =
        BookCaptureDb.instance.getRealm().also {
            if (results.isNotEmpty()) {
                // The three field writes sit between c() and d() on the same realm, which is then
                // closed.
                it.c()
                results.firstOrNull()?.let { book ->
                    book.captureStatus = captureStatusUploading
                }
                results.firstOrNull()?.uploadingRecord = true
                results.firstOrNull()?.uploadProgress = 0
                it.d()
                it.close()
            }
        }.let {
            results
        }
}
