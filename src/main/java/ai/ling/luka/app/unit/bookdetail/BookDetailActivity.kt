/*
 * Hosts a BookDetailFragment built from the "book_id" and "tag" intent extras and titles the
 * screen, preferring a non-blank search title. A BookDetailRefreshEvent marks the screen stale,
 * and on the next restart the fragment refreshes once.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.constant.BookDetailRefreshEvent
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.pageTypeDetail
import ai.ling.luka.app.repo.entity.pageTypeRecord
import ai.ling.luka.app.unit.search.SearchIntentKeys

class BookDetailActivity : BaseActivity() {

    /**
     * Set by any BookDetailRefreshEvent and cleared after one use, so the fragment refreshes only
     * on the first restart after such an event.
     */
    private var needsRefresh: Boolean = false

    init {
        setEventHandler {
            when (it) {
                is BookDetailRefreshEvent -> {
                    needsRefresh = true
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (needsRefresh) {
            fragment?.refresh()

            needsRefresh = false
        }

    }


    override fun initViews() {
        super.initViews()

        // A missing extra gives null here, and the fragment receives it as it is.
        val bookId = intent.getStringExtra("book_id")
        val tag = intent.getStringExtra("tag") ?: ""

        val f = BookDetailFragment().apply {
            this.bookId = bookId
            this.bookTag = tag
            pageSource = tag
            // A missing tag becomes "" and selects record mode. For example, tag "" gives
            // pageTypeRecord, while "x" gives pageTypeDetail with pageSource "x".
            pageType = if (tag.isEmpty()) pageTypeRecord else pageTypeDetail
        }

        addFragment(f)
        // Kept so that onRestart can refresh it; until initViews runs it is null and the refresh
        // is skipped.
        fragment = f
        titleBar.setTitleText(str(R.string.book_detail_title_book_detail))

        intent.getStringExtra(SearchIntentKeys.titleKey)?.let {
            if (it.isNotBlank()) {
                titleBar.setTitleText(it)
            }
        }
    }

    private var fragment: BookDetailFragment? = null
}
