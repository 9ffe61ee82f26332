/*
 * Rx filter that passes a Realm result set on only once its query has finished loading.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Predicate
import io.realm.RealmResults

object LoadedResultsFilter : Predicate<RealmResults<BookCaptureBook>> {
     override fun test(t: RealmResults<BookCaptureBook>): Boolean {
         return t.isLoaded
     }
}
