package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Predicate
import io.realm.RealmResults

object CaptureBookListFilter : Predicate<RealmResults<BookCaptureBook>> {

    override fun test(t: RealmResults<BookCaptureBook>) =
        isLoadedNonEmpty(t)

    /**
     * Passes only when isLoaded returns true and at least one book is present.
     */
    private fun isLoadedNonEmpty(results: RealmResults<BookCaptureBook>) =
        results.isLoaded && results.isNotEmpty()
}
