/*
 * Turns a Realm query result into a detached copy of its first book for an RxJava chain. It opens
 * a realm from BookCaptureDb only for the copy, and use closes that realm afterwards.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Function
import io.realm.RealmResults

object FirstCaptureBookMapper : Function<RealmResults<BookCaptureBook>, BookCaptureBook?> {

    override fun apply(t: RealmResults<BookCaptureBook>): BookCaptureBook? =
        queryFirstBook(t)

    /**
     * Only the first result goes through copyFromRealm; an empty list gives null.
     */
    private fun queryFirstBook(results: RealmResults<BookCaptureBook>) =
        BookCaptureDb.instance.getRealm().use {
            // The copy is made before use closes the realm, so the returned book does not need
            // that realm to stay open.
            results.firstOrNull()?.let { book -> it.copyFromRealm(book) }
        }
}
