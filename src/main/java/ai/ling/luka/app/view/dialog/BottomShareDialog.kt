/*
 * Shows a dialog pinned to the bottom of the screen, with share channels in a horizontal strip and
 * a cancel bar below it. The init block registers a view generator that builds the RecyclerView
 * and the cancel text. initViews then attaches the lazily built adapter, loads shareChannels,
 * binds each item view and sends taps to onShareClick. onResume stretches the window to full
 * width, pins it to the bottom and clears its background before the base resume runs. The
 * isShowing flag keeps showIfNotShowing from adding the fragment twice and lets the cancel handler
 * dismiss only a shown dialog.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseDialogFragment
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.share.Share
import ai.ling.luka.app.view.recycler.BaseItemDecoration
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.app.FragmentManager
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * Description: 底部弹出的分享 Dialog
 */
class BottomShareDialog : BaseDialogFragment() {
    private lateinit var shareList: RecyclerView

    private lateinit var cancelView: TextView

    /**
     * Simple class name, used as the fragment tag when showIfNotShowing calls show.
     */
    private val tag = this.javaClass.simpleName

    /**
     * Must be assigned before initViews runs, because initViews hands this list to the adapter;
     * reassigning it afterwards does not change the adapter.
     */
    var shareChannels = listOf<ShareChannel>()

    /**
     * Receives the tapped channel; nothing here dismisses the dialog after a share tap, so the
     * listener must do it if needed.
     */
    var onShareClick: ((ShareChannel) -> Unit) = {}

    var onCancelClick: (() -> Unit) = {}

    /**
     * The adapter is built on first use; initViews hands it the current shareChannels.
     */
    private val shareListAdapter: BaseRecyclerAdapter<ShareChannel> by lazy {
        BaseRecyclerAdapter(shareChannels, object : ViewCreator {
            override fun createView(viewType: Int): ShareItemView {
                // Uses the hosting activity as context, so the adapter must first be touched while
                // the fragment is attached, as initViews does.
                return ShareItemView(activity)
            }
        })
    }

    /**
     * A 62dp icon centred above a single-line label of the same width, so long channel names stay
     * on one line.
     */
    class ShareItemView(context: Context) : BaseItemView<ShareChannel>(context) {
        private lateinit var shareIconView: ImageView

        private lateinit var shareName: TextView

        init {
            relativeLayout {
                shareIconView = imageView {
                    lparams {
                        width = dip(62)
                        height = dip(62)
                        centerHorizontally()
                    }
                    // A generated id is needed because the label's below() rule refers to the icon
                    // by id.
                    id = View.generateViewId()
                }

                shareName = textView {
                    lparams {
                        width = dip(62)
                        below(shareIconView.id)
                        topMargin = dip(5)
                        centerHorizontally()
                    }
                    textSize = 11f
                    textColor = Colors.parseColor("#333333")
                    singleLine = true
                }
            }
        }

        override fun bindData(data: ShareChannel) {
            shareIconView.setImageResource(data.channelIconRes)
            shareName.text = data.channelName
        }
    }

    override fun initViews() {
        super.initViews()

        shareList.adapter = shareListAdapter
        shareListAdapter.setItems(shareChannels)

        // The cast holds because the ViewCreator above always creates ShareItemView.
        shareListAdapter.setBindCallback { holder, _, _, data ->
            val view = holder.itemView as ShareItemView
            view.bindData(data)
        }

        shareListAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, viewType: Int, position: Int) {
                // Positions come from the adapter's own items, so a null entry is skipped rather
                // than reported.
                val channel = shareListAdapter.items[position]
                channel?.run {
                    onShareClick(this)
                }
            }
        })
    }

    override fun onResume() {
        // These window settings are reapplied on every resume, before the base class resumes.
        dialog.setCanceledOnTouchOutside(true)

        // The attributes are reassigned rather than only mutated, so the window applies the new
        // width and height.
        dialog.window.attributes = dialog.window.attributes.apply {
            width = matchParent
            height = wrapContent
        }

        dialog.window.setGravity(Gravity.BOTTOM)

        // Colour 0 is fully transparent, so only the strip and cancel bar are drawn.
        dialog.window.setBackgroundDrawable(ColorDrawable(0))

        super.onResume()
    }

    fun showIfNotShowing(fragmentManager: FragmentManager) {
        if (!isShowing()) {
            // The flag is set before show, so a second call made before the dialog appears does
            // not add the fragment again.
            setShowing(true)
            show(fragmentManager, tag)
        }
    }

    init {
        setViewGenerator {
            relativeLayout {
                lparams {
                    width = matchParent
                    height = wrapContent
                }

                shareList = customView<RecyclerView> {
                    lparams {
                        width = matchParent
                        // 143dp fits one row: the 62dp icon, 5dp gap and 30dp top and bottom
                        // offsets take 127dp, leaving 16dp for the label.
                        height = context.dip(143)
                    }

                    id = View.generateViewId()

                    backgroundColor = Colors.parseColor("#E8E8E8")

                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    addItemDecoration(object : BaseItemDecoration() {
                        override fun calculateItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            // Each item gets 12dp on both sides, so neighbours sit 24dp apart.
                            outRect.set(
                                context.dip(12),
                                context.dip(30),
                                context.dip(12),
                                context.dip(30)
                            )
                        }
                    })
                }

                cancelView = textView(getStringFromContext(context, R.string.global_common_cancel)) {
                    lparams {
                        width = matchParent
                        height = context.dip(52)

                        below(shareList.id)
                    }

                    textSize = 17f

                    textColor = Colors.parseColor("#666666")

                    backgroundColor = Colors.parseColor("#FFFFFF")

                    // onCancelClick runs first, then the dialog is dismissed only while the
                    // showing flag is set.
                    onClick {
                        onCancelClick()
                        if (isShowing()) {
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * channel carries the Share.TYPE, so the click listener can tell which target was chosen.
     */
    data class ShareChannel(val channelName: String, val channelIconRes: Int, val channel: Share.TYPE)
}
