/*
 * Shows book search results in a paged grid and sends page requests to the presenter. The request
 * is by query map when the map is non-empty, and by keyword otherwise. The presenter calls back
 * with showBooks for page 1, appendBooks for later pages, or showError. pageNumber is the state
 * shared by these paths: onReload resets it, appendBooks advances it, and both onNextPage and
 * showError read it. onResume and onPause forward to the presenter so it can pause and resume
 * keyword searches.
 */
package ai.ling.luka.app.unit.search.booklist

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.unit.bookcategory.RecommendBookListActivity
import ai.ling.luka.app.view.item.BookItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder
import ai.ling.skel.adapter.ViewCreator
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jcodecraeer.xrecyclerview.BaseRefreshHeader
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip

/**
 * Keyword and query can also be replaced later through the setters, before onReload or onNextPage
 * reads them.
 */
class SearchBookFragment(_keyword: String, _query: HashMap<String, String>) : BaseListFragment(), SearchBookContract.SearchBookView {
    private var presenter: SearchBookContract.SearchBookPresenter
    private var query = _query
    private var keyword = _keyword
    private var adapter4: BaseRecyclerAdapter<BookEntity>? = null
    /**
     * Highest page loaded so far; it moves forward only after a later page is appended, never on a
     * request.
     */
    private var pageNumber = 1
    /**
     * Empty string when the user has no protected child, so requests still run without a child id.
     */
    private val childId = if (hasChild()) {
        UserRepository.instance.getFirstProtectedChild()?.id ?: ""
    } else {
        ""
    }

    constructor(): this("", HashMap())

    init {
        // SearchBookPresenterImpl's init calls setPresenter(this), so the field is assigned inside
        // the constructor call and then again here with the same object.
        presenter = SearchBookPresenterImpl(this)
    }

    fun setQuery(_query: HashMap<String, String>) {
        query = _query
    }

    fun setKeyword(_keyword: String) {
        keyword = _keyword
    }

    override fun setPresenter(presenter: SearchBookContract.SearchBookPresenter) = bindPresenter(presenter)

    fun bindPresenter(presenter: SearchBookContract.SearchBookPresenter) {
        this.presenter = presenter
    }

    private object BookItemBinder: BaseRecyclerAdapter.BindCallback<BookEntity> {
        override fun onBind(holder: ItemViewHolder?, viewType: Int, position: Int, item: BookEntity) {
            // The cast holds because the adapter's ViewCreator only ever produces BookItemView.
            val view = holder?.itemView as BookItemView
            view.bindData(item)
        }
    }

    override fun initViews() {
        loadingMoreEnabled = true
        pullRefreshEnabled = true

        // The adapter is built only once, so a repeated initViews keeps the existing adapter and
        // its items.
        if (adapter4 == null) {
            adapter4 = BaseRecyclerAdapter<BookEntity>(arrayListOf(), object : ViewCreator {

                override fun createView(viewType: Int): View {
                    return createItemView(viewType)
                }

                fun createItemView(viewType: Int): BookItemView {
                    return BookItemView(ctx)
                }

            })
            setAdapter(adapter4!!)
            adapter4?.setBindCallback(SearchBookFragment.BookItemBinder)
            adapter4?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, id: Int, position: Int) {
                    // Click positions count header rows, so the header count is subtracted. For
                    // example, with one header, position 3 maps to item 2.
                    val index = position - headerCount
                    val entity = adapter4?.getItem(index)
                    if (entity != null) {
                        entity.uri?.let { LukaUriDispatcher.dispatch(ctx, it) }
                        AnalysisTracker.reportPoolEvent(
                            AnalysisEventPool.ViewBookDetailPage,
                            AnalysisTracker.bookId to (entity.analysisBookId),
                            AnalysisTracker.bookName to (entity.name),
                            AnalysisTracker.from to "list",
                            AnalysisTracker.title to (activity?.intent?.getStringExtra(RecommendBookListActivity.EXTRA_TITLE) ?: ""),
                            AnalysisTracker.index to index
                        )
                    }
                }

            })
        }
        showLoadingView()
    }

    override fun onReload() {
        pageNumber = 1
        // A non-empty query map always takes precedence over the keyword.
        if (query.size == 0) {
            presenter.loadBooksByKeyword(childId, keyword, 1)
        } else {
            presenter.loadBooksByQuery(childId, query, 1)
        }
    }

    /**
     * A failed page leaves pageNumber unchanged, so the next scroll asks for the same page again.
     */
    override fun onNextPage() {
        if (query.size == 0) {
            presenter.loadBooksByKeyword(childId, keyword, pageNumber + 1)
        } else {
            presenter.loadBooksByQuery(childId, query, pageNumber + 1)
        }
    }

    private fun hasChild(): Boolean {
        return UserRepository.instance.getFirstProtectedChild() != null
    }

    override fun appendBooks(bookList: List<BookEntity>) {
        adapter4?.addItems(bookList)
        pageNumber++
        completeNextPage()
    }

    override fun showBooks(bookList: List<BookEntity>) {
        // The no-result hint must be set before updateEmptyState so the empty view shows it.
        if (bookList.isEmpty()) {
            val str = str(R.string.search_hint_no_result)
            setEmptyHintText(str, ResourceManager.icon(IconNormalString.SEARCH_NONE))
        }
        adapter4?.setItems(bookList)
        updateEmptyState()
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun showError(error: ErrorEntity) {
        // If only page 1 is involved, nothing is kept on screen, so the full error state is shown.
        // A failure on a later page shows a toast instead and keeps the loaded rows. Because
        // onReload resets pageNumber to 1, a failed reload also shows the error state.
        if (pageNumber <= 1) {
            showErrorState(error)
        } else {
            showErrorToast(error)
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The pull-refresh header takes no spacing.
                if (view is BaseRefreshHeader) {
                    outRect.set(0, 0, 0, 0)
                    return
                }
                // Subtracts 1 because the refresh header sits at adapter position 0, so the first
                // book gets itemPosition 0.
                val itemPosition = parent.getChildAdapterPosition(view) - 1
                val layoutManager = parent.layoutManager

                var spanCount = 1
                if (layoutManager is GridLayoutManager) {
                    spanCount = layoutManager.spanCount
                }

                val column = itemPosition % spanCount
                // Left inset is shared out among the spans. For example, with width 1080px, 3
                // spans and density 1: (1080/3 − 166)/3 = 64px.
                val itemWidth = (parent.width / spanCount - activity.dip(166)) / spanCount
                
                val left = itemWidth
                var top = activity.dip(18)
                val right = activity.dip(0)
                var bottom = activity.dip(0)

                // the first row gets a larger top margin
                if (itemPosition in 0..(spanCount - 1)) {
                    top = activity.dip(24)
                }

                outRect.set(left, top, right, bottom)
            }
        }
    }
}
