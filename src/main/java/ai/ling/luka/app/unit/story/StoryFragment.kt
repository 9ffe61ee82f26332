/*
 * Shows the story home page as a pull-to-refresh list. initViews adds a search button and a
 * category strip as headers. showStoryHome later inserts a banner header and fills the album-set
 * adapter. The presenter is created with the fragment. Reloads go through onReload to loadData,
 * and results come back through showStoryHome or showError. onResume and onPause pass the
 * lifecycle on to the presenter's primary and secondary actions.
 */
package ai.ling.luka.app.unit.story

import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.CategoriesAlbums
import ai.ling.luka.app.repo.entity.Category
import ai.ling.luka.app.repo.entity.StoryHomeEntity
import ai.ling.luka.app.unit.search.SearchActivity
import ai.ling.luka.app.unit.search.SearchIntents
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.unit.storycategory.StoryCategoryActivity
import ai.ling.luka.app.view.SearchBtn
import ai.ling.luka.app.view.item.BannerView
import ai.ling.luka.app.view.item.StoryAlbumSetItemView
import ai.ling.luka.app.view.item.StoryTypeItemView
import ai.ling.luka.app.view.item.ListItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder
import ai.ling.skel.adapter.ViewCreator

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import org.jetbrains.anko.ctx
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class StoryFragment : BaseListFragment(), StoryContract.StoryView {
    override fun setPresenter(p: StoryContract.StoryPresenter) {
        presenter = p
    }
    /**
     * The presenter's init calls setPresenter back during this initializer, so the field ends up
     * holding that same instance.
     */
    private var presenter: StoryContract.StoryPresenter = StoryPresenterImpl(this)

    private lateinit var storyTypeView: ListItemView<Category>
    private lateinit var bannerView: BannerView
    private var albumAdapter: BaseRecyclerAdapter<CategoriesAlbums>? = null

    /**
     * A new adapter is built on every call, so each showStoryHome replaces the whole category
     * strip.
     */
    private fun setupStoryTypes(list: List<Category>) {
        val adapter = BaseRecyclerAdapter<Category>(list, object : ViewCreator {
            override fun createView(viewType: Int): View {
                return StoryTypeItemView(ctx)
            }
        })
        storyTypeView.setAdapter(adapter)
        adapter.setBindCallback(StoryTypeBinder)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View, viewType: Int, position: Int) {
                // If the item or its id is missing, an empty string is passed as the category id.
                activity.startActivity<StoryCategoryActivity>("album_category_id" to (adapter.getItem(position)?.id ?: ""))
            }
        })
    }

    /**
     * This binder is stateless and shared. The cast holds because createView only makes
     * StoryTypeItemView.
     */
    private object StoryTypeBinder : BaseRecyclerAdapter.BindCallback<Category> {
        override fun onBind(holder: ItemViewHolder, parent: Int, position: Int, item: Category) {
            (holder.itemView as StoryTypeItemView).bindData(item)
        }
    }

    override fun initViews() {
        super.initViews()
        // Refresh is by pull only; the whole home page arrives at once, so load-more is off.
        recyclerView.setPullRefreshEnabled(true)
        recyclerView.setLoadingMoreEnabled(false)
        bannerView = BannerView(ctx)
        storyTypeView = ListItemView(ctx)
        val searchBtn = SearchBtn(ctx)
        searchBtn.onClick {
            startActivity<SearchActivity>(SearchIntents.extraKey() to (SearchIntents.extraValue()))
        }
        // Header order matters: the search button sits at index 0, and the category strip follows
        // it until a banner is inserted at index 1.
        recyclerView.addHeaderView(searchBtn)
        recyclerView.addHeaderView(storyTypeView)
        // The album adapter is built only the first time; on later calls the existing adapter and
        // its items are kept.
        if (albumAdapter == null) {
            setLayoutManager(LinearLayoutManager(activity))
            val adapter = BaseRecyclerAdapter<CategoriesAlbums>(ArrayList<CategoriesAlbums>(), object : ViewCreator {
                override fun createView(viewType: Int): View {
                    return StoryAlbumSetItemView(ctx)
                }
            })
            albumAdapter = adapter
            setAdapter(adapter)
            adapter.setBindCallback(StoryAlbumSetBinder)

        }
        showLoadingView()
    }

    private object StoryAlbumSetBinder : BaseRecyclerAdapter.BindCallback<CategoriesAlbums> {
        override fun onBind(holder: ItemViewHolder?, parent: Int, position: Int, item: CategoriesAlbums) {
            // The cast relies on the ViewCreator above always making a StoryAlbumSetItemView.
            val view = holder?.itemView as StoryAlbumSetItemView
            view.bindData(item)
            // The handler is set again on each bind, so a recycled view opens the album it now
            // shows. Null or blank ids are ignored.
            view.onItemClick = { album ->
                album.id?.takeIf { it.isNotBlank() }?.let { view.context.startActivity<StoryAlbumActivity>("album_id" to it) }
            }
        }
    }

    override fun showStoryHome(entity: StoryHomeEntity) {
        if (!entity.banners.isEmpty()) {
            // This guard stops a refresh from adding the banner a second time.
            if (recyclerView.hasHeaderView(bannerView) == false) {
                // Index 1 places the banner between the search button and the category strip.
                recyclerView.addHeaderView(1, bannerView)
            }
            bannerView.setBannerData(entity.banners)
            bannerView.setOnBannerClick {
                pos ->
                val banner = entity.banners[pos-1]
                val uri = banner.target
                LukaUriDispatcher.dispatch(activity, uri)
                // The analytics event records the position, the page "story", the target uri, the
                // banner id, and a title read from the uri's parameter.
                AnalysisTracker.reportPoolEvent(AnalysisEventPool.BannerClick,
                        *arrayOf(
                                AnalysisTracker.position to pos,
                                AnalysisTracker.page to "story",
                                AnalysisTracker.uri to uri,
                                AnalysisTracker.bid to banner.id,
                                AnalysisTracker.title to LukaUriDispatcher.getParam(uri, LukaUriDispatcher.paramKey)
                        ))
            }
        } else {
            // With no banners the header is dropped, so an earlier banner does not linger after a
            // refresh.
            recyclerView.removeHeaderView(bannerView)
        }
        // The whole adapter is refreshed so that header additions or removals show.
        recyclerView.adapter.notifyDataSetChanged()
        setupStoryTypes(entity.categories)
        // If topics is null or empty, the album list is left unchanged and keeps its previous
        // items.
        if (entity.topics?.isEmpty() == false) {
            albumAdapter?.setItems(entity.topics)
        }




        updateEmptyState()
        loadingMoreEnabled = false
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
        showErrorState(error)
    }

    override fun onReload() {
        presenter.loadData()
    }
}
