/*
 * Opens BookCategoryFragment in topic mode with the topic id from the intent; a missing title or
 * topic id becomes an empty string.
 */
package ai.ling.luka.app.unit.bookcategory

import ai.ling.luka.app.base.BaseActivity

/** Books of a recommended topic ([EXTRA_TOPIC_ID]), titled [EXTRA_TITLE]. */
class RecommendBookListActivity : BaseActivity() {

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_TOPIC_ID = "topic_id"
    }

    override fun initViews() {
        super.initViews()
        titleBar.titleText = intent.getStringExtra(EXTRA_TITLE) ?: ""
        addFragment(BookCategoryFragment(topicId = intent.getStringExtra(EXTRA_TOPIC_ID) ?: ""))
    }
}
