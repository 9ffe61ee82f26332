/*
 * Shows a three-column grid of books that loads page by page through the presenter, which answers
 * with showBooks, appendBooks or showError. The page counter is the only paging state. onReload
 * resets it to 1 and onNextPage advances it before asking. An empty or failed later page steps it
 * back, so the same page is asked for again. The presenter's start and stop follow the fragment's.
 */
package ai.ling.luka.app.unit.bookcategory

import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.view.item.BookItemBinder
import ai.ling.luka.app.view.item.BookItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.support.v7.widget.GridLayoutManager
import org.jetbrains.anko.ctx

/**
 * Paged grid of the books of a category, or of a topic when [topicId] is set. A tap opens the
 * book's uri.
 */
class BookCategoryFragment(private val categoryId: String = "", private val topicId: String = "") :
    BaseListFragment(), BookCategoryContract.BookCategoryView {

    private var presenter: BookCategoryContract.BookCategoryPresenterApi = BookCategoryPresenter(this)

    private val books = BaseRecyclerAdapter<BookEntity>(mutableListOf(), ViewCreator { BookItemView(ctx) })

    private var page = 1

    override fun setPresenter(presenter: BookCategoryContract.BookCategoryPresenterApi) {
        this.presenter = presenter
    }

    override fun initViews() {
        setLayoutManager(GridLayoutManager(ctx, 3))
        books.setBindCallback(BookItemBinder)
        books.setOnItemClickListener { _, _, position ->
            books.getItem(position - headerCount)?.uri?.takeIf { it.isNotEmpty() }?.let { LukaUriDispatcher.dispatch(ctx, it) }
        }
        setAdapter(books)
        showLoadingView()
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onReload() {
        page = 1
        load()
    }

    override fun onNextPage() {
        page += 1
        load()
    }

    private fun load() {
        // With no protected child the id is empty, and the request still goes out.
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        // A non-empty topic id wins over the category id; RecommendBookListActivity, for example,
        // passes only a topic.
        if (topicId.isNotEmpty()) {
            presenter.loadTopicBooks(childId, topicId, page)
        } else {
            presenter.loadCategoryBooks(childId, categoryId, page)
        }
    }

    override fun showBooks(books: List<BookEntity>) {
        this.books.setItems(books.toMutableList())
        updateEmptyState()
    }

    override fun appendBooks(books: List<BookEntity>) {
        // an empty page: the last one was shown, the next request asks for it again
        if (books.isEmpty()) page -= 1
        this.books.addItems(books)
        completeNextPage()
    }

    override fun showError(error: ErrorEntity) {
        // Only a later page steps back a page and keeps the books already shown; a failure on page
        // 1 replaces the list with the error state.
        if (page > 1) {
            page -= 1
            showErrorToast(error)
        } else {
            showErrorState(error)
        }
    }
}
