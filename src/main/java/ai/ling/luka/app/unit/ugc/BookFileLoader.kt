package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Function

object BookFileLoader : Function<BookCaptureBook, BookCaptureBook> {

    override fun apply(t: BookCaptureBook): BookCaptureBook =
            prepareBookFiles(t)

    /**
     * Pictures are rebuilt in place and the same book instance is returned.
     */
    private fun prepareBookFiles(book: BookCaptureBook) =
            book.let {
                BookCacheFiles.rebuildPictures(book)
                book
            }
}
