package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Predicate
import io.realm.au

object BookCaptureNonEmptyFilter : Predicate<au<BookCaptureBook>> {

    override fun test(t: au<BookCaptureBook>) =
        isNonEmptyLoaded(t)

    /**
     * Same check as CaptureBookListFilter: b() must be true and the list non-empty.
     */
    private fun isNonEmptyLoaded(results: au<BookCaptureBook>) =
        results.b() && results.isNotEmpty()
}
