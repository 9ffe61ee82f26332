/*
 * Click handler that opens the book shelf screen from the home fragment's activity with no extras.
 * It then marks the home button as clicked, records the shelf click in the user repository, and
 * reports a click event to analytics.
 */
package ai.ling.luka.app.unit.home

import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.bookshelf.BookShelfActivity
import ai.ling.luka.app.view.HomeButtonView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.internals.AnkoInternals

internal class BookShelfEntryAction(
    private val homeButton: HomeButtonView,
    private val layout: _RelativeLayout,
    private val outer: HomeFragmentListener
) : () -> Unit {
    override fun invoke() {
        AnkoInternals.internalStartActivity(outer.fragment.activity, BookShelfActivity::class.java, arrayOf())
        homeButton.markClicked()
        UserRepository.instance.markBookShelfClicked()
        AnalysisTracker.reportPoolEvent(AnalysisEventPool.BookShelfButtonClick)
    }
}
