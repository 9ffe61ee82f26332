package ai.ling.luka.app.unit.search

import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.unit.search.booklist.SearchBookFragment
import ai.ling.luka.app.unit.search.storytab.SearchStoryTabFragment
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.luka.app.view.titlebar.SearchTitleBar

/**
 * Search by keyword: books (SearchIntents.VALUE) or stories, tracks and albums in two tabs. The
 * results show once the keyboard's search key is pressed; cancel closes the screen.
 */
class SearchActivity : BaseActivity() {

    private val searchesBooks get() = intent.getStringExtra(SearchIntents.KEY) == SearchIntents.VALUE

    private var bookFragment: SearchBookFragment? = null

    private var storyFragment: SearchStoryTabFragment? = null

    override fun createTitleBar(): BaseTitleBar = SearchTitleBar(this).apply {
        onRightClick = { finish() }
        onSearchClick = { search(it.trim()) }
    }

    fun search(keyword: String) {
        if (keyword.isEmpty()) return
        if (searchesBooks) {
            bookFragment?.run { setKeyword(keyword); onReload() }
                ?: SearchBookFragment(keyword, HashMap()).also { bookFragment = it; addFragment(it) }
        } else {
            storyFragment?.searchKeyword(keyword)
                ?: SearchStoryTabFragment(keyword).also { storyFragment = it; addFragment(it) }
        }
    }
}
