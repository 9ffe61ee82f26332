/*
 * An RxJava consumer that builds the delete dialog for its RecordFragment and shows it with that
 * fragment's manager.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Consumer
import io.realm.RealmResults

class ShowDeleteDialogConsumer(
    private val fragment: RecordFragment
) : Consumer<RealmResults<BookCaptureBook>> {

    override fun accept(t: RealmResults<BookCaptureBook>) =
        showDialog(t)

    /**
     * The list contents are never read, so an empty emission still shows the dialog.
     */
    private fun showDialog(results: RealmResults<BookCaptureBook>) {
        with(RecordFragment.createDeleteDialog(fragment)) {
            showSafely(fragment.fragmentManager)
        }
    }
}
