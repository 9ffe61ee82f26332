/*
 * Lists the user's favourite stories from the presenter and plays the tapped one. It also runs a
 * selection mode in which taps toggle stories and a confirm header deletes the chosen ids. The
 * editing flag and the chosen id set are shared by every handler. The bind callback dims unchosen
 * rows while editing, setEditing adds or removes the header, and a successful delete leaves edit
 * mode and reloads. shouldInterceptBackPress and handleBackPress let the host turn a back press
 * into leaving edit mode.
 */
package ai.ling.luka.app.unit.favorite

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AudioMediaManagerSingleton
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.AudioEntity
import ai.ling.luka.app.repo.entity.StoryEntity
import ai.ling.luka.app.view.item.StoryItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.widget.TextView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip

/**
 * The favourite tracks. A tap plays one; a long press starts choosing (edit mode), and confirm
 * deletes the chosen ones.
 */
class FavoriteFragment : BaseListFragment(), FavoriteContract.View {

    /**
     * setPresenter can replace this instance; all later calls go to whichever presenter was set
     * last.
     */
    private var presenter: FavoriteContract.Presenter = FavoritePresenter(this)

    private val stories = BaseRecyclerAdapter<StoryEntity>(mutableListOf(), ViewCreator { StoryItemView(ctx) })

    /**
     * A linked set keeps ids unique and in the order they were picked, and deleteFavorites
     * receives them in that order.
     */
    private val chosen = linkedSetOf<String>()

    private var editing = false

    private val deleteButton by lazy {
        TextView(ctx).apply {
            text = str(R.string.global_common_confirm)
            gravity = Gravity.CENTER
            setPadding(0, dip(12), 0, dip(12))
            // Confirming with nothing chosen does nothing.
            setOnClickListener { if (chosen.isNotEmpty()) presenter.deleteFavorites(chosen.toList()) }
        }
    }

    override fun setPresenter(presenter: FavoriteContract.Presenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        setLayoutManager(LinearLayoutManager(ctx))
        stories.setBindCallback { holder, _, _, story ->
            (holder.itemView as StoryItemView).bindData(story)
            // With editing on and chosen = {a}, row a is drawn at alpha 1 and every other row at
            // 0.4; outside edit mode every row is at 1.
            holder.itemView.alpha = if (editing && story.id !in chosen) 0.4f else 1f
        }
        stories.setOnItemClickListener { _, _, position ->
            val story = stories.getItem(position - headerCount) ?: return@setOnItemClickListener
            if (editing) {
                // remove returns false when the id was not chosen, so each tap toggles that story.
                if (!chosen.remove(story.id)) chosen.add(story.id)
            } else {
                // Only the tapped story, matched by identity, is marked playing before playback
                // starts.
                stories.items.forEach { it.playing = it === story }
                AudioMediaManagerSingleton.playAudio(AudioEntity(story.id, story.downloadUrl))
            }
            stories.notifyDataSetChanged()
        }
        stories.setOnItemLongClickListener { _, _, position ->
            stories.getItem(position - headerCount)?.let { chosen.add(it.id) }
            setEditing(true)
        }
        setAdapter(stories)
        showLoadingView()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
        AudioMediaManagerSingleton.stop()
    }

    override fun onReload() {
        presenter.loadFavorites()
    }

    fun shouldInterceptBackPress() = editing

    fun handleBackPress() = setEditing(false)

    private fun setEditing(editing: Boolean) {
        if (editing) {
            // The header is added only on the switch from off to on, so repeated long presses
            // never add it twice.
            if (!this.editing) recyclerView.addHeaderView(deleteButton)
        } else recyclerView.removeHeaderView(deleteButton)
        this.editing = editing
        // Leaving edit mode clears the selection, so the next long press starts fresh.
        if (!editing) chosen.clear()
        stories.notifyDataSetChanged()
    }

    override fun showStories(storyList: List<StoryEntity>) {
        stories.setItems(storyList.toMutableList())
        updateEmptyState()
        // The whole list arrives in one call, so loading more is switched off.
        loadingMoreEnabled = false
    }

    override fun showError(error: ErrorEntity) {
        showErrorState(error)
    }

    override fun onDeleteSucceeded() {
        setEditing(false)
        onReload()
    }

    override fun onDeleteFailed() {
        // A failed delete keeps edit mode and the chosen ids and only redraws the rows.
        stories.notifyDataSetChanged()
    }
}
