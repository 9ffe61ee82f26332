package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.repo.entity.BookCaptureBook
import io.reactivex.functions.Consumer
import io.realm.au

class ShowDeleteDialogConsumer(
    private val fragment: RecordFragment
) : Consumer<au<BookCaptureBook>> {

    override fun accept(t: au<BookCaptureBook>) =
        showDialog(t)

    /**
     * Builds a fresh delete dialog from the fragment on every emission and shows it through the
     * fragment's fragmentManager.
     */
    private fun showDialog(results: au<BookCaptureBook>) {
        with(RecordFragment.createDeleteDialog(fragment)) {
            showSafely(fragment.fragmentManager)
        }
    }
}
