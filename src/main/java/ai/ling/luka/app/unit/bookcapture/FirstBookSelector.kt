/*
 * Rx mapping step that turns Realm results into a detached copy of the first book, or null when
 * the results are empty.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Function
import io.realm.RealmResults

object FirstBookSelector : Function<RealmResults<BookCaptureBook>, BookCaptureBook?> {
    override fun apply(t: RealmResults<BookCaptureBook>): BookCaptureBook? {
        val realm = BookCaptureDb.getRealm()
        // The copy stays usable after this Realm instance is closed below.
        val bookCaptureBook = t.firstOrNull()?.let { realm.copyFromRealm(it) }
        realm.close()
        return bookCaptureBook
    }
}
