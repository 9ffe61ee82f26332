package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Predicate
import io.realm.RealmResults

object BookCaptureNonEmptyFilter : Predicate<RealmResults<BookCaptureBook>> {

    override fun test(t: RealmResults<BookCaptureBook>) =
        isNonEmptyLoaded(t)

    /**
     * Same check as CaptureBookListFilter: isLoaded must be true and the list non-empty.
     */
    private fun isNonEmptyLoaded(results: RealmResults<BookCaptureBook>) =
        results.isLoaded && results.isNotEmpty()
}
