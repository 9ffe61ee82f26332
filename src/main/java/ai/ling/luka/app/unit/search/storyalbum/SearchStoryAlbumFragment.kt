/*
 * Shows story-album search results in a three-column pull-to-refresh list, one page at a time.
 * onReload and onNextPage send either the keyword or the filter map to the presenter, which
 * answers with showAlbums, appendAlbums or showError. pageNumber is the shared state: onReload
 * resets it, appendAlbums alone advances it, and showError reads it to choose an error screen or a
 * toast.
 */
package ai.ling.luka.app.unit.search.storyalbum

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.view.item.StoryAlbumItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jcodecraeer.xrecyclerview.BaseRefreshHeader

import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * An empty query map means keyword search; once it has any entry, every request uses the filters
 * and ignores keyword.
 */
class SearchStoryAlbumFragment(var keyword: String = "", var query: HashMap<String, String> = hashMapOf()) : BaseListFragment(), SearchStoryAlbumContract.StoryAlbumView {



    private var adapter: BaseRecyclerAdapter<StoryAlbumEntity>? = null

    private var pageNumber: Int = 1

    /**
     * Constructing the presenter makes it call setPresenter with itself, so the field ends up
     * holding that same instance.
     */
    private var presenter: SearchStoryAlbumContract.StoryAlbumPresenter = SearchStoryAlbumPresenterImpl(this)

    override fun setPresenter(presenter: SearchStoryAlbumContract.StoryAlbumPresenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        loadingMoreEnabled = true
        pullRefreshEnabled = true

        // The null check keeps a single adapter, layout manager and set of listeners if initViews
        // runs again.
        if (adapter == null) {
            adapter = BaseRecyclerAdapter(mutableListOf(), object : ViewCreator {
                override fun createView(viewType: Int): StoryAlbumItemView {
                    return StoryAlbumItemView(ctx)
                }
            })

            val manager = GridLayoutManager(ctx, 3)
            setLayoutManager(manager)
            setAdapter(adapter!!)
            adapter?.setBindCallback(StoryAlbumItemBinder)
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(p0: View?, p1: Int, p2: Int) {
                    // The click position counts header rows, so headerCount is subtracted to index
                    // the adapter's items; position 1 with one header gives item 0.
                    val item = adapter?.getItem(p2 - headerCount)
                    item?.let {
                        val albumId = it.id
                        if (!albumId.isNullOrBlank()) {
                            activity.startActivity<StoryAlbumActivity>("album_id" to albumId!!)
                        }
                    }
                }
            })
        }

        showLoadingView()
    }

    override fun onReload() {
        pageNumber = 1
        if (query.size == 0) {
            presenter.search(keyword, 1)
        } else {
            presenter.search(query, 1)
        }
    }

    override fun onNextPage() {
        if (query.size == 0) {
            // Asks for the page after the last one shown; pageNumber only advances once results
            // arrive in appendAlbums.
            presenter.search(keyword, pageNumber + 1)
        } else {
            presenter.search(query, pageNumber + 1)
        }
    }


    override fun appendAlbums(albums: MutableList<StoryAlbumEntity>) {
        adapter?.addItems(albums)
        // Advancing here rather than in onNextPage means a failed page request leaves pageNumber
        // unchanged, so the next load-more asks for the same page again.
        pageNumber++

        completeNextPage()
    }

    override fun showAlbums(albums: MutableList<StoryAlbumEntity>) {
        // An empty result sets the no-result text and icon before the items are replaced, so
        // updateEmptyState has them to show.
        if (albums.isEmpty()) {
            val noResultHint = str(R.string.search_hint_no_result)
            setEmptyHintText(noResultHint, ResourceManager.icon(IconNormalString.SEARCH_NONE))
        }

        adapter?.setItems(albums)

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
        // While pageNumber is 1 an error replaces the list with the error state; from 2 on, the
        // loaded items stay and only a toast appears.
        if (pageNumber <= 1) {
            showErrorState(error)
        } else {
            showErrorToast(error)
        }
    }



    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(p0: Rect, p1: View, p2: RecyclerView, p3: RecyclerView.State) {

                if (p1 is BaseRefreshHeader) {
                    p0.set(0, 0, 0, 0)
                    return
                }

                // Adapter positions are shifted by one for the refresh header
                val position = p2.getChildAdapterPosition(p1) - 1

                val spanCount = 3

                val mod = position % spanCount

                // Centres a 101dp item within a third of the list width: at density 3 and a width
                // of 1080px, (360 - 303) / 2 = 28px.
                val horizontalSpace = (p2.width / 3 - dip(101)) / 2

                val rowSpace = dip(20)
                val notLastSpace = dip(8)
                val bottomSpace = dip(0)
                val lastRowSpace = dip(0)


                // The first row gets a larger top offset
                fun topSpace() = if (position in 0..spanCount - 1) rowSpace else notLastSpace

                // Rect order is left, top, right, bottom, so only the left and top insets are
                // non-zero; positions 0 to 2 get 20dp on top, later ones 8dp.
                p0.set(horizontalSpace, topSpace(), bottomSpace, lastRowSpace)
            }
        }
    }

}
