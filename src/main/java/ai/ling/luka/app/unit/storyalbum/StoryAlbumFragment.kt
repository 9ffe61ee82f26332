/*
 * Shows one album as a list whose header holds the cover and title, filled in when the presenter
 * delivers the album's detail on reload. A tap on a track sends it to the robot over IM as a
 * one-item push list. In edit mode a tap instead toggles the track's id in the chosen set. A long
 * press enters edit mode with that track chosen and adds the confirm button as a second header.
 * Confirm hands the chosen ids to the presenter, and a reported success leaves edit mode, which
 * removes the button and empties the set.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity
import ai.ling.luka.app.repo.entity.StoryEntity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.StoryItemView
import ai.ling.nim.ImManager
import ai.ling.nim.luka.entity.PushStoryEntity
import ai.ling.audio.TTMessage
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip

/**
 * An album: cover, title and tracks. A tap pushes a track to the robot; a long press starts
 * choosing tracks (edit mode), and confirm adds the chosen ones to the favourites.
 */
class StoryAlbumFragment(private val albumId: String?) : BaseListFragment(), StoryAlbumContract.View2 {

    /**
     * No-argument constructor for re-creation by the framework; the album id is then empty, so
     * reload asks for an empty id.
     */
    constructor() : this("")

    /**
     * Built with this view by default; setPresenter can replace it.
     */
    private var presenter: StoryAlbumContract.Presenter = StoryAlbumPresenter(this)

    private val tracks = BaseRecyclerAdapter<StoryEntity>(mutableListOf(), ViewCreator { StoryItemView(ctx) })

    /**
     * Ids of the tracks picked in edit mode. A linked set rules out duplicates and keeps pick
     * order, which becomes the order of the list sent to addFavorites.
     */
    private val chosen = linkedSetOf<String>()

    /**
     * While true, taps toggle picks instead of pushing, and unchosen rows are drawn at 40%
     * opacity.
     */
    private var editing = false

    /**
     * Child 0 is the cover image and child 1 the title; showAlbumDetail relies on this order when
     * it casts them.
     */
    private val header by lazy {
        LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ImageView(ctx), LinearLayout.LayoutParams(dip(120), dip(120)))
            addView(TextView(ctx).apply { textSize = 18f; setPadding(0, dip(8), 0, dip(8)) })
        }
    }

    private val confirmButton by lazy {
        TextView(ctx).apply {
            text = str(R.string.global_common_confirm)
            gravity = Gravity.CENTER
            setPadding(0, dip(12), 0, dip(12))
            // An empty selection sends nothing.
            setOnClickListener { if (chosen.isNotEmpty()) presenter.addFavorites(chosen.toList()) }
        }
    }

    override fun setPresenter(presenter: StoryAlbumContract.Presenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        setLayoutManager(LinearLayoutManager(ctx))
        tracks.setBindCallback { holder, _, _, story ->
            (holder.itemView as StoryItemView).bindData(story)
            // Every notifyDataSetChanged rebinds the rows and recomputes this dimming, so toggling
            // a pick only needs that call.
            holder.itemView.alpha = if (editing && story.id !in chosen) 0.4f else 1f
        }
        // Adapter positions count the header views, so headerCount is subtracted to reach the
        // track; if no item is found, the tap is ignored.
        tracks.setOnItemClickListener { _, _, position ->
            val story = tracks.getItem(position - headerCount) ?: return@setOnItemClickListener
            if (editing) {
                // remove returns false when the id was not chosen, and then it is added: one tap
                // picks, the next unpicks.
                if (!chosen.remove(story.id)) chosen.add(story.id)
                tracks.notifyDataSetChanged()
            } else {
                pushToRobot(story)
            }
        }
        // The pressed track is picked before edit mode starts, so it shows undimmed at once.
        tracks.setOnItemLongClickListener { _, _, position ->
            tracks.getItem(position - headerCount)?.let { chosen.add(it.id) }
            setEditing(true)
        }
        recyclerView.addHeaderView(header)
        setAdapter(tracks)
        showLoadingView()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onReload() {
        presenter.loadAlbumDetail(albumId ?: "")
    }

    fun isEditing() = editing

    fun exitEditMode() = setEditing(false)

    private fun setEditing(editing: Boolean) {
        val wasEditing = this.editing
        this.editing = editing
        // The confirm button is added only on the change from not editing to editing, so a second
        // long press does not add it twice. Leaving edit mode always tries to remove it.
        if (editing && !wasEditing) recyclerView.addHeaderView(confirmButton) else if (!editing) recyclerView.removeHeaderView(confirmButton)
        // Leaving edit mode drops every pick, so the next edit starts empty.
        if (!editing) chosen.clear()
        tracks.notifyDataSetChanged()
    }

    private fun pushToRobot(story: StoryEntity) {
        // The push carries the track's id, title and download url. The robot's accid is null when
        // there is no robot, and it is passed on unchanged.
        val push = PushStoryEntity().apply { id = story.id; name = story.title; url = story.downloadUrl }
        ImMessageManager.sendPushList(UserRepository.robot?.accid, listOf(push), object : ImManager.SendCallback {
            override fun onSendSuccess(message: TTMessage) {
                ToastHelper.show(str(R.string.story_album_toast_pushed_succeed))
            }

            override fun onSendFailure(message: TTMessage, code: Int, errMsg: String?) {
                ToastHelper.show(str(R.string.story_album_toast_pushed_failed))
            }
        })
    }

    /**
     * The header's casts follow the child order set up in header.
     */
    override fun showAlbumDetail(detail: StoryAlbumDetailEntity) {
        (header.getChildAt(0) as ImageView).loadImage(detail.album.coverUrlLarge ?: "")
        (header.getChildAt(1) as TextView).text = detail.album.title
        // The whole track list is replaced, and loading more is then turned off, so the album
        // comes from this one response only.
        tracks.setItems(detail.tracks.toMutableList())
        updateEmptyState()
        loadingMoreEnabled = false
    }

    override fun showError(error: ErrorEntity) {
        showErrorState(error)
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun showFavoriteError(error: ErrorEntity) {
        ToastHelper.show(error.message)
    }

    override fun showFavoriteSuccess() {
        exitEditMode()
    }

    override fun showEmptyState() {
        updateEmptyState()
    }
}
