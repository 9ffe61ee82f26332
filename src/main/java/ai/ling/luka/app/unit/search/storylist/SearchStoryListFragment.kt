/*
 * Lists the stories found for a search keyword page by page, with pull-to-refresh and load-more,
 * and plays a story's audio when it is tapped. initViews builds the adapter, registers an audio
 * focus listener and starts the first load through onReload. onReload and onNextPage ask the
 * presenter for a page, and it answers through showStories, appendStories or showError, which keep
 * pageNumber in step. playingStoryId is shared by the click handler, setPlayingStory and
 * stopPlayback to move the playing flag between rows. Audio is stopped on pause, on focus PAUSE or
 * STOP, and when a new first page arrives while audio plays.
 */
package ai.ling.luka.app.unit.search.storylist

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.manager.AudioMediaManagerSingleton
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.AudioEntity
import ai.ling.luka.app.repo.entity.StoryEntity
import ai.ling.luka.app.view.item.StoryItemView
import ai.ling.luka.app.view.recycler.HeaderDividerDecoration
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import org.jetbrains.anko.ctx

/**
 * The keyword given here, or later through setKeyword, is sent with every page request made by
 * onReload and onNextPage.
 */
class SearchStoryListFragment(private var keyword: String): BaseListFragment(),
    SearchStoryListContract.SearchStoryListView {
    private var adapter: BaseRecyclerAdapter<StoryEntity>? = null

    /**
     * Number of the last page shown: reset to 1 by onReload and showStories, raised by one in
     * appendStories; onNextPage asks for the page after it, e.g. with pages 1 and 2 shown it is 2
     * and the next request is page 3.
     */
    private var pageNumber = 1

    /**
     * Id of the story whose row is flagged as playing; cleared whenever playback is stopped here.
     */
    private var playingStoryId = ""

    private var presenter: SearchStoryListContract.SearchStoryListPresenter = SearchStoryListPresenterImpl(this)

    /**
     * Only stores the keyword; the results change on the next onReload or onNextPage.
     */
    fun setKeyword(l: String) {
        keyword = l
    }

    constructor() : this("")

    override fun setPresenter(p: SearchStoryListContract.SearchStoryListPresenter) {
        bindPresenter(p)
    }

    // Public APIs.
    override fun showStories(storyList: List<StoryEntity>) {
        // stop if the list is set to changed
        if(AudioMediaManagerSingleton.isPlaying()) {
            AudioMediaManagerSingleton.stop()
        }

        // set the hint text
        if(storyList.isEmpty()) {
            setEmptyHintText(getAppString(R.string.search_hint_no_result), ResourceManager.icon(IconNormalString.SEARCH_NONE))
        }

        // A first page always restarts paging, so a later onNextPage requests page 2.
        pageNumber = 1
        adapter?.setItems(storyList)
        updateEmptyState()
    }

    override fun appendStories(storyList: List<StoryEntity>) {
        adapter?.addItems(storyList)

        pageNumber++

        completeNextPage()
    }

    /**
     * Moves the playing flag: passing the current id clears its row and forgets it, while any
     * other id flags that row, clears the old one and becomes the current id, e.g. with a playing,
     * s = b flags b, unflags a and stores b.
     */
    private fun setPlayingStory(s: String?) {
        val adapter = this.adapter ?: return

        // Stop last if equals
        if(s == playingStoryId) {
            // If the current id is no longer in the list, this branch falls through and the code
            // below stores s again.
            val position = adapter.items.indexOfFirst { it.id == playingStoryId }
            if(position != -1) {
                adapter.items[position].playing = false
                adapter.notifyItemChanged(position)

                this.playingStoryId = ""
                return
            }
        }


        val newPosition = adapter.items.indexOfFirst { it.id == s }

        if(newPosition != -1) {
            adapter.items[newPosition].playing = true
            adapter.notifyItemChanged(newPosition)
        }

        // Stop last if not equals
        val oldPosition = adapter.items.indexOfFirst { it.id == playingStoryId }

        if(oldPosition != -1) {
            adapter.items[oldPosition].playing = false
            adapter.notifyItemChanged(oldPosition)
        }

        this.playingStoryId = s ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        focusListener?.let { AudioMediaManagerSingleton.removeFocusListener(it) }
    }

    private var focusListener: AudioMediaManagerSingleton.FocusChangedListener? = null

    override fun initViews() {
        super.initViews()

        loadingMoreEnabled = true
        pullRefreshEnabled = true

        if(this.adapter == null) {
            setLayoutManager(LinearLayoutManager(activity))

            // Built only once per fragment instance, so the items and listeners survive a later
            // initViews call.
            this.adapter = BaseRecyclerAdapter(ArrayList(), SearchStoryListViewCreator(this))

            setAdapter(this.adapter!!)

            this.adapter?.setBindCallback(object : BaseRecyclerAdapter.BindCallback<StoryEntity> {
                override fun onBind(
                    viewHolder: ItemViewHolder?,
                    viewType: Int,
                    position: Int,
                    t: StoryEntity
                ) {
                    (viewHolder?.itemView as StoryItemView).let {
                        it.bindData(t)

                        updateTopLine(it, position)
                    }
                }

            })
            // A tap plays the track, a tap on the playing one stops it.
            this.adapter?.setOnItemClickListener { _, _, position ->
                val story = this.adapter?.getItem(position - headerCount) ?: return@setOnItemClickListener
                // The listener's position counts header rows, hence the headerCount offset above;
                // tapping the story already playing takes the stop path instead of restarting it.
                if (story.id == playingStoryId) {
                    stopPlayback()
                } else {
                    AudioMediaManagerSingleton.playAudio(AudioEntity(story.id, story.downloadUrl))
                    setPlayingStory(story.id)
                }
            }
        }

        // A new listener is made on each initViews and removed in onDestroyView. PAUSE and STOP
        // both end playback and clear the row flag; other states are ignored.
        focusListener = object : AudioMediaManagerSingleton.FocusChangedListener {
            override fun onFocusChanged(state: AudioMediaManagerSingleton.FocusChangedListener.FocusState) {
                when(state) {
                    AudioMediaManagerSingleton.FocusChangedListener.FocusState.PAUSE -> this@SearchStoryListFragment.stopPlayback()
                    AudioMediaManagerSingleton.FocusChangedListener.FocusState.STOP -> this@SearchStoryListFragment.stopPlayback()
                    else -> {}
                }
            }
        }

        AudioMediaManagerSingleton.addFocusListener(this!!.focusListener!!)

        // load when init
        onReload()
    }

    override fun onReload() {
        pageNumber = 1

        presenter.loadStories(keyword, pageNumber)
    }

    override fun onNextPage() {
        presenter.loadStories(keyword, pageNumber + 1)
    }

    override fun onResume() {
        super.onResume()

        presenter.onPrimaryAction()
        // Rebinding every row lets each one redraw with its current playing flag.
        adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()

        // The presenter clears its disposables here, and audio is stopped so nothing keeps playing
        // while the screen is hidden.
        presenter.onSecondaryAction()

        if(AudioMediaManagerSingleton.isPlaying()) {
            stopPlayback()
        }
    }

    private fun stopPlayback() {
        // we must stop the playback here if activity onPause() or focus changed to frontend
        setPlayingStory(playingStoryId)
        // Passing the current id above takes setPlayingStory's clearing branch; the id is cleared
        // again here in case that row was no longer in the list.
        AudioMediaManagerSingleton.stop()
        playingStoryId = ""
    }

    override fun showError(error: ErrorEntity) {
        // pageNumber counts the pages already shown, not the page requested. At 1 or below, the
        // whole list shows the error state; otherwise a toast keeps the shown rows, e.g. with two
        // pages shown, a failed page 3 gives a toast.
        if(pageNumber <= 1) {
            showErrorState(error)
        }
        else {
            showErrorToast(error)
        }
    }

    // Create divider decoration
    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return HeaderDividerDecoration(ctx, 2)
    }

    // Public APIs.
    fun bindPresenter(p: SearchStoryListContract.SearchStoryListPresenter) {
        presenter = p
    }

    /**
     * Only the first row shows its top line; the last and middle rows both hide it.
     */
    private fun updateTopLine(view: StoryItemView, index: Int) {
        // remove top line when in search
        val adapter = this.adapter ?: return
        if(adapter.items == null) return

        if(index == 0) {
            view.setTopLineVisible(true)
        }
        else if(index == adapter.items.size - 1) {
            // hide top line in search
            view.setTopLineVisible(false)
        }
        else {
            view.setTopLineVisible(false)
        }
    }
}
