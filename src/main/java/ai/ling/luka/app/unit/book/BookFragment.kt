/*
 * Shows the book home screen as a pull-to-refresh list, with a search button, an optional banner
 * and an optional book-type row as headers and book categories as list items. The fragment creates
 * its presenter, which registers itself back through setPresenter. A reload asks the presenter to
 * load home data for the first protected child, and the presenter answers through the show
 * methods. Each answer adds or removes a header depending on whether its list is empty, so the
 * layout follows the latest data. Resume and pause are forwarded to the presenter as its primary
 * and secondary actions.
 */
package ai.ling.luka.app.unit.book

import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BannerEntity
import ai.ling.luka.app.repo.entity.BookCategoryEntity
import ai.ling.luka.app.repo.entity.BookTypeEntity
import ai.ling.luka.app.unit.bookcategory.BookCategoryActivity
import ai.ling.luka.app.unit.search.SearchActivity
import ai.ling.luka.app.unit.search.SearchIntents
import ai.ling.luka.app.view.SearchBtn
import ai.ling.luka.app.view.item.BannerView
import ai.ling.luka.app.view.item.BookSetItemView
import ai.ling.luka.app.view.item.BookTypeItemView
import ai.ling.luka.app.view.item.ListItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import org.jetbrains.anko.ctx
import org.jetbrains.anko.startActivity

class BookFragment : BaseListFragment(), BookContract.BookView {

    /**
     * BookPresenterImpl's constructor calls setPresenter with itself, so this field ends up
     * holding that same instance.
     */
    private var presenter: BookContract.BookPresenter = BookPresenterImpl(this)

    private lateinit var bannerView: BannerView

    private lateinit var bookTypeView: ListItemView<BookTypeEntity>

    /**
     * Created once in initViews and then reused, so a reload only replaces its items.
     */
    private var bookCategoryAdapter: BaseRecyclerAdapter<BookCategoryEntity>? = null

    override fun setPresenter(p: BookContract.BookPresenter) {
        presenter = p
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bannerView = BannerView(ctx)
        bookTypeView = ListItemView(ctx)

        val searchBtn = SearchBtn(ctx)
        searchBtn.setOnClickListener {
            activity.startActivity<SearchActivity>(SearchIntents.KEY to SearchIntents.VALUE)
        }
        // This header is added before any other, so it stays first; the banner is later inserted
        // at index 1, right after it.
        recyclerView.addHeaderView(searchBtn)
        setLayoutManager(LinearLayoutManager(view.context))
    }

    override fun initViews() {
        super.initViews()
        pullRefreshEnabled = true
        // The null check keeps the existing adapter and its items if initViews runs again.
        if (bookCategoryAdapter == null) {
            bookCategoryAdapter = BaseRecyclerAdapter(mutableListOf(), object : ViewCreator {
                override fun createView(viewType: Int): BookSetItemView {
                    return BookSetItemView(ctx)
                }
            })
            setAdapter(bookCategoryAdapter!!)
            bookCategoryAdapter?.setBindCallback(BookSetBinder)
        }
        // The loading view stays until the presenter reports data or an error.
        showLoadingView()
    }

    override fun onReload() {
        super.onReload()
        // A blank id from getChildId makes loadHome do nothing.
        presenter.loadHome(getChildId())
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        // Lets the presenter clear its disposables while the screen is not in front.
        presenter.onSecondaryAction()
    }

    override fun showBanners(bannerList: List<BannerEntity>) {
        if (!bannerList.isEmpty()) {
            if (!recyclerView.hasHeaderView(bannerView)) {
                // Index 1 puts the banner below the search button. Banners are shown before book
                // types, so the banner also comes ahead of the book-type row.
                recyclerView.addHeaderView(1, bannerView)
            }
            bannerView.setBannerData(bannerList)
            bannerView.setOnBannerClick { position: Int ->
                val uriBanner = bannerList[position - 1]
                val targetUri = uriBanner.target
                LukaUriDispatcher.dispatch(activity, targetUri)
                val reportParams = arrayOf(
                        AnalysisTracker.position to position,
                        AnalysisTracker.page to "book",
                        AnalysisTracker.uri to targetUri,
                        AnalysisTracker.bannerId to uriBanner.id,
                        AnalysisTracker.title to LukaUriDispatcher.getTitle(targetUri, LukaUriDispatcher.routes)
                )
                // The report carries the raw click position, not the list index.
                AnalysisTracker.reportPoolEvent(AnalysisEventPool.BannerClick, *reportParams)
            }
        } else {
            recyclerView.removeHeaderView(bannerView)
        }
    }

    override fun showBookTypes(bookTypeList: List<BookTypeEntity>) {
        if (!bookTypeList.isEmpty()) {
            if (!recyclerView.hasHeaderView(bookTypeView)) recyclerView.addHeaderView(bookTypeView)
            // Every update builds a fresh adapter and replaces the previous one in the row.
            val typeAdapter = BaseRecyclerAdapter(bookTypeList, object : ViewCreator {
                override fun createView(viewType: Int): BookTypeItemView {
                    return BookTypeItemView(ctx)
                }
            })

            bookTypeView.setAdapter(typeAdapter)
            typeAdapter.setBindCallback(BookTypeBinder)
            typeAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, viewType: Int, position: Int) {
                    val curItem = typeAdapter.getItem(position)
                    // A missing item gives an empty category id instead of stopping the launch.
                    activity.startActivity<BookCategoryActivity>("book_category_id" to (curItem?.categoryId ?: ""))
                }
            })
        } else {
            recyclerView.removeHeaderView(bookTypeView)
        }
    }

    override fun showBookCategories(bookList: List<BookCategoryEntity>) {
        if (!bookList.isEmpty()) {
            // An empty list leaves the categories shown before in place, and updateEmptyState runs
            // in either case.
            bookCategoryAdapter?.setItems(bookList)
        }
        updateEmptyState()
        // All categories arrive in one response, so load-more paging is turned off.
        loadingMoreEnabled = false
    }

    override fun showError(error: ErrorEntity) {
        showErrorState(error)
    }

    private fun getChildId(): String {
        // Falls back to an empty string when there is no protected child, which loadHome treats as
        // nothing to load.
        return UserRepository.getFirstProtectedChild()?.id ?: ""
    }
}
