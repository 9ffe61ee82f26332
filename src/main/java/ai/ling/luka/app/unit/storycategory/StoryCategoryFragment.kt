/*
 * Lists a category's albums in a three-column grid, loaded page by page through the presenter.
 * Reload resets the page to 1, and the answer comes back through showAlbums, which replaces the
 * list. Next page asks for page + 1, and that answer comes back through appendAlbums, which adds
 * to the list. A tap opens the album screen with the album's id and title.
 */
package ai.ling.luka.app.unit.storycategory

import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import ai.ling.luka.app.unit.search.titleExtraKey
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.view.item.StoryAlbumItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.support.v7.widget.GridLayoutManager
import org.jetbrains.anko.ctx
import org.jetbrains.anko.startActivity

/** Paged grid of the albums of a story category; a tap opens the album. */
class StoryCategoryFragment(private val categoryId: String?) : BaseListFragment(), StoryCategoryContract.View2 {

    constructor() : this("")

    private var presenter: StoryCategoryContract.Presenter = StoryCategoryPresenter(this)

    private val albums = BaseRecyclerAdapter<StoryAlbumEntity>(mutableListOf(), ViewCreator { StoryAlbumItemView(ctx) })

    /**
     * The last page shown. It advances only when a page comes back non-empty, so after an empty
     * page the next request asks for the same number again.
     */
    private var page = 1

    override fun setPresenter(presenter: StoryCategoryContract.Presenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        setLayoutManager(GridLayoutManager(ctx, 3))
        albums.setBindCallback(StoryAlbumItemBinder)
        // headerCount is subtracted to turn the adapter position into an album index.
        albums.setOnItemClickListener { _, _, position ->
            val album = albums.getItem(position - headerCount) ?: return@setOnItemClickListener
            // An album without an id opens nothing; a missing title is passed as empty.
            if (!album.id.isNullOrBlank()) startActivity<StoryAlbumActivity>("album_id" to album.id, titleExtraKey() to (album.title ?: ""))
        }
        setAdapter(albums)
        showLoadingView()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onReload() {
        page = 1
        presenter.loadAlbums(categoryId ?: "", page)
    }

    override fun onNextPage() {
        presenter.loadAlbums(categoryId ?: "", page + 1)
    }

    override fun showAlbums(albums: List<StoryAlbumEntity>) {
        this.albums.setItems(albums.toMutableList())
        updateEmptyState()
    }

    override fun appendAlbums(albums: List<StoryAlbumEntity>) {
        // Example: with page 2 shown, a non-empty answer for page 3 makes page 3; an empty one
        // leaves it at 2.
        if (albums.isNotEmpty()) page += 1
        this.albums.addItems(albums)
        completeNextPage()
    }

    override fun showError(error: ErrorEntity) {
        // An empty grid shows the full error state. When albums are already shown, only a toast
        // appears and they stay.
        if (albums.itemCount == 0) showErrorState(error) else showErrorToast(error)
    }
}
