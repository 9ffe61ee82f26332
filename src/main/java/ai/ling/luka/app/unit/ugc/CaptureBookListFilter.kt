package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Predicate
import io.realm.au

object CaptureBookListFilter : Predicate<au<BookCaptureBook>> {

    override fun test(t: au<BookCaptureBook>) =
        isLoadedNonEmpty(t)

    /**
     * Passes only when b() returns true and at least one book is present.
     */
    private fun isLoadedNonEmpty(results: au<BookCaptureBook>) =
        results.b() && results.isNotEmpty()
}
