package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Function
import io.realm.au

object FirstCaptureBookMapper : Function<au<BookCaptureBook>, BookCaptureBook?> {

    override fun apply(t: au<BookCaptureBook>): BookCaptureBook? =
        queryFirstBook(t)

    /**
     * Only the first result goes through d(); with an empty list d() receives null.
     */
    private fun queryFirstBook(results: au<BookCaptureBook>) =
        BookCaptureDb.instance.getRealm().let {
            it.d(results.firstOrNull()) as BookCaptureBook?
        }
}
