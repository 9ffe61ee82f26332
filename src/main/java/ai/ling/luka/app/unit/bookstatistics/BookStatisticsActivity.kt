/*
 * Shows the book statistics screen: it sets the title, creates a fragment, wires a presenter to it
 * through the presenter's constructor, and adds the fragment.
 */
package ai.ling.luka.app.unit.bookstatistics

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getStringFromContext

class BookStatisticsActivity: BaseActivity() {
    override fun initViews() {
        super.initViews()

        titleBar.setTitleText(getStringFromContext(this, R.string.book_statistics_title))
        val fragment = BookStatisticsFragment()
        BookStatisticsPresenterImpl(fragment)
        addFragment(fragment)
    }
}
