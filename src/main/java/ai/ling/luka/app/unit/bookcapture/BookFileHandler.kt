/*
 * Rx mapping step that rebuilds a book's pictures from the cache files and passes the same book
 * object downstream.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Function
import java.io.FileNotFoundException

object BookFileHandler : Function<BookCaptureBook, BookCaptureBook> {
    /**
     * A FileNotFoundException thrown here makes the Rx stream end with an error instead of
     * emitting.
     */
    @Throws(FileNotFoundException::class)
    override fun apply(t: BookCaptureBook): BookCaptureBook {
        val book = t
        // Pictures are rebuilt in place and the same instance returned.
        book.also {
            BookCacheFiles.rebuildPictures(it)
        }
        return book
    }
}
