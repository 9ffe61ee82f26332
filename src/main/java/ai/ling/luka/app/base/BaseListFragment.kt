/*
 * Builds a paged list screen with pull-to-refresh: a full-size XRecyclerView laid out as a
 * two-column grid, with a floating button, a bottom tab holding an optional header view from a
 * subclass, and a centred bottom button drawn over it. All extras start hidden. The view tree is
 * created inside the viewGenerator lambda set in init, so the lateinit views exist only after that
 * lambda has run. Subclasses load data in onReload and onNextPage, then call setAdapter plus
 * updateEmptyState, showErrorState, showErrorToast or completeNextPage to end the refresh or
 * load-more indicator. An empty or failed list is shown by adding emptyView as a list header.
 */
package ai.ling.luka.app.base

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.view.LukaRefreshHeader
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.EmptyView
import ai.ling.luka.app.view.recycler.BaseItemDecoration
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.skel.adapter.ItemViewHolder

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.jcodecraeer.xrecyclerview.XRecyclerView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.ctx
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout

open class BaseListFragment : BaseFragment() {

    protected lateinit var recyclerView: XRecyclerView
    protected lateinit var floatingButton: ImageView
    protected lateinit var bottomFloatingButton: ImageView
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    private lateinit var bottomTabContainer: RelativeLayout

    private var backgroundContainer: RelativeLayout? = null

    private var headerView: View? = null


    /**
     * Needs floatingButton to exist, and only changes the image; the button stays gone until a
     * subclass shows it.
     */
    fun setFloatingButtonRes(res: Int) {
        floatingButtonRes = res
        floatingButton.setImageResource(floatingButtonRes)
    }

    init {
        // The overlays are added after recyclerView, so the RelativeLayout draws them on top of
        // the list.
        viewGenerator = {
            relativeLayout {
                backgroundColor = ResourceManager.color(AppColor.MAIN_BACKGROUND)
                recyclerView = customView<XRecyclerView> {
                    // The WRAP_CONTENT values are overwritten at once, so the list fills its
                    // parent.
                    layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // The current top and bottom padding are kept; only the sides take
                    // horizontalPadding, which is 0dp unless a subclass overrides it.
                    setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
                    // Uses the current field values, which are false unless set earlier, because
                    // the setters below cannot run before recyclerView exists.
                    setPullRefreshEnabled(pullRefreshEnabled)
                    setLoadingMoreEnabled(loadingMoreEnabled)
                    // The default item decoration alternates its offsets for exactly these two
                    // columns.
                    layoutManager = GridLayoutManager(context, 2)

                    addItemDecoration(createItemDecoration())
                    setLoadingMoreProgressStyle(0)
                    // A pull to refresh reloads page 1 (onReload, also run by showLoadingView); the
                    // footer fetches the next page (onNextPage).
                    setLoadingListener(object : XRecyclerView.LoadingListener {
                        override fun onLoadMore() {
                            this@BaseListFragment.onNextPage()
                        }

                        override fun onRefresh() {
                            this@BaseListFragment.onReload()
                        }
                    })
                    setRefreshHeader(LukaRefreshHeader(activity))
                    setFootViewText("", "")
                }

                floatingButton = imageView {
                    layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        width = dip(78)
                        height = dip(78)
                        addRule(RelativeLayout.ALIGN_PARENT_END)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        rightMargin = dip(22)
                        bottomMargin = dip(30)
                    }
                    // Hidden by default, whichever style icon is set below.
                    gone()
                    // The icon set depends on the application style; bottomFloatingButton and the
                    // error paths follow the same rule.
                    if (PbrApplication.isNormalStyle()) {
                        setImageDrawable(ResourceManager.icon(IconNormalString.ICON_SCAN_BOOK))
                    } else {
                        setImageDrawable(ResourceManager.icon(IconString.ICON_SCAN_BOOK))
                    }
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }

                // Holds whatever getCustomHeaderView returns; if that is null, the container stays
                // empty as well as hidden.
                bottomTabContainer = relativeLayout {

                    layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }

                    headerView = getCustomHeaderView()
                    headerView?.let {
                        addView(it)
                    }
                    gone()
                }

                bottomFloatingButton = imageView {
                    layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        width = dip(187)
                        height = dip(56)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomMargin = dip(20)
                    }
                    gone()

                    if (PbrApplication.isNormalStyle()) {
                        setImageDrawable(ResourceManager.icon(IconNormalString.ICON_PUSH_ALL))
                    } else {
                        setImageDrawable(ResourceManager.icon(IconString.ICON_PUSH_ALL))
                    }

                }

                // Keeps the root so setBackgroundContainerColor can recolour it; before the build
                // this is null and that call does nothing.
                backgroundContainer = this
            }
        }
    }


    private var floatingButtonRes: Int = 0

    /**
     * The setter writes through to recyclerView, so setting it before the view is built throws
     * because the lateinit is uninitialised.
     */
    var pullRefreshEnabled: Boolean = false
        set(value) {
            field = value
            recyclerView.setPullRefreshEnabled(field)
        }

    var loadingMoreEnabled: Boolean = false
        set(value) {
            field = value
            recyclerView.setLoadingMoreEnabled(field)
        }

    /**
     * Adds one slot for the refresh header while pull refresh is on; with emptyView as the only
     * added header and refresh on, this gives 1 + 1 = 2.
     */
    val headerCount: Int
        get() {
            return recyclerView.headersCount + if (recyclerView.isPullRefreshEnabled) {
                1
            } else {
                0
            }
        }

    fun setBackgroundContainerColor(color: Int) {
        backgroundContainer?.backgroundColor = color
    }

    fun showBottomTab() {
        bottomTabContainer.show()
    }

    fun hideBottomTab() {
        bottomTabContainer.gone()
    }

    fun showBottomFloatingButton() {
        bottomFloatingButton.show()
    }

    fun hideBottomFloatingButton() {
        bottomFloatingButton.gone()
    }

    /**
     * Empty hook, run on pull refresh and by showLoadingView through recyclerView.refresh().
     */
    open fun onReload() {

    }

    /**
     * Empty hook, run when the footer asks for another page; finish with completeNextPage or
     * showErrorToast.
     */
    open fun onNextPage() {

    }

    open fun getCustomHeaderView(): View? {
        return null
    }


    /**
     * Created once and reused, so every add and remove of the empty header works on the same view.
     */
    protected open val emptyView: EmptyView by lazy {
        EmptyView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun setEmptyHintText(text: String, drawable: Drawable? = ResourceManager.icon(IconNormalString.NET_WORK_ERROR)) {
        emptyView.showHint(text)
        emptyView.imageDrawable = drawable
    }

    /**
     * The old empty or error header is removed before refresh() starts the spinner, and pull
     * refresh is switched on so the refresh can run.
     */
    fun showLoadingView() {
        pullRefreshEnabled = true
        recyclerView.show()
        recyclerView.removeHeaderView(emptyView)
        recyclerView.refresh()
    }

    fun updateEmptyState() {
        // Without an adapter, this returns before recyclerView.refreshComplete(), unlike showErrorState.
        if (null == recyclerView.adapter) {
            return
        }

        // An adapter with 0 items gets emptyView as a header and loses load more, so the footer
        // cannot ask for pages; any item reverses both.
        if(recyclerView.adapter.itemCount <= 0){
            recyclerView.addHeaderView(emptyView)
            loadingMoreEnabled = false
        } else{
            recyclerView.removeHeaderView(emptyView)
            loadingMoreEnabled = true
        }
        // Ends the pull-refresh indicator started by showLoadingView or by the user.
        recyclerView.refreshComplete()
    }

    /**
     * A list that already has items only gets a toast, so its content stays visible. An empty list
     * gets the error header instead.
     */
    fun showErrorState(error: ErrorEntity) {
        if(recyclerView.adapter != null){
            if(recyclerView.adapter.itemCount <= 0){
                if (PbrApplication.isNormalStyle()) {
                    // In the normal style nothing is shown if the icon does not resolve.
                    ResourceManager.icon(IconNormalString.NET_WORK_ERROR)?.run {
                        showErrorWithDrawable(error, this)
                    }
                } else {
                    showGlobalErrorView(error)
                }
            } else{
                ToastHelper.show(error.message)
            }
        }
        // Runs even without an adapter, so the refresh spinner always stops.
        recyclerView.refreshComplete()
    }

    /**
     * For a failed next-page load: the message is toasted and the load-more footer is reset while
     * the list keeps its items.
     */
    fun showErrorToast(error: ErrorEntity){
        ToastHelper.show(error.message)
        recyclerView.loadMoreComplete()
    }

    /**
     * Shows the message and image resource as the list header and turns off load more so no
     * further pages are requested.
     */
    override fun showGlobalErrorView(error: ErrorEntity, imageRes: Int, onViewClick: () -> Unit) {
        emptyView.showHint(error.message)
        emptyView.imageRes = imageRes
        recyclerView.addHeaderView(emptyView)
        loadingMoreEnabled = false
    }

    fun showErrorWithDrawable(error: ErrorEntity, errorImageDrawable: Drawable) {
        emptyView.showHint(error.message)
        emptyView.imageDrawable = errorImageDrawable
        recyclerView.addHeaderView(emptyView)
        loadingMoreEnabled = false
    }

    fun showEmptyMessage(emptyMsg:String){
        if (PbrApplication.isNormalStyle()) {
            // Code -1 wraps a plain message so it can use the same error display.
            showErrorWithDrawable(ErrorEntity(-1, emptyMsg), ResourceManager.icon(IconNormalString.NET_WORK_ERROR)!!)
        } else {
            showGlobalErrorView(ErrorEntity(-1, emptyMsg))
        }
    }

    /**
     * Call after a next page loads successfully, to reset the footer.
     */
    fun completeNextPage() {
        recyclerView.loadMoreComplete()
    }

    /**
     * The default item decoration still offsets items by even and odd position, so a layout that
     * is not a two-column grid also needs createItemDecoration overridden.
     */
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        this.layoutManager = layoutManager
        recyclerView.layoutManager = this.layoutManager
    }

    /**
     * Shows the list as well, in case a subclass hid it.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
        recyclerView.adapter = this.adapter
        recyclerView.show()
    }

    protected open fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : BaseItemDecoration() {
            override fun calculateItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val left: Int
                val right: Int
                val top: Int
                // Even positions are treated as the left column and odd ones as the right. For
                // example, position 3 is odd, so it gets 14dp on the left and 16dp on the right.
                // This gives 16dp outer edges, a 28dp gap between columns, 24dp above each item
                // and nothing below.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    left = activity.dip(16)
                    right = activity.dip(14)
                    top = activity.dip(24)
                } else {
                    left = activity.dip(14)
                    right = activity.dip(16)
                    top = activity.dip(24)
                }
                outRect.set(left, top, right, 0)
            }
        }
    }

    /**
     * dip(0) is 0 pixels, so there is no side padding unless a subclass overrides this.
     */
    protected open val horizontalPadding: Int
        get() = activity.dip(0)


    interface OffsetRectProvider {
        fun getOffsetRect(): Rect?
    }

    /**
     * 可显示错误提示的列表项, 默认不显示提示、内容区为空
     */
    interface ErrorHintable : OffsetRectProvider {
        fun showHint(errorMsg: String) {}

        fun contentRect(): Rect = Rect()
    }
}
