/*
 * Shows a child's books in a three-column grid with pull-to-refresh and paging. Refresh and
 * next-page events call BookShelfPresenter.loadBooks, which answers through showBooks,
 * showMoreBooks or the error callbacks. showBooks also adds or removes a statistics header, whose
 * click checks the device version first. It may also show a scan guide popup beside the floating
 * scan button.
 */
package ai.ling.luka.app.unit.bookshelf

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.getNavigationBarHeight
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BooKShelfEntity
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.unit.bookstatistics.BookStatisticsActivity
import ai.ling.luka.app.unit.deviceupgrade.DeviceUpgradeActivity
import ai.ling.luka.app.unit.scanbook.ScanBookActivity
import ai.ling.luka.app.view.BookStatisticsEntranceHeader
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterLukaDialog
import ai.ling.luka.app.view.item.BookShelfItemView
import ai.ling.luka.app.view.recycler.BaseItemDecoration
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.graphics.Rect
import com.github.zafarkhaja.semver.Version
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import org.jetbrains.anko.contentView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class BookShelfFragment : BaseListFragment(), BookShelfContract.View {
    /**
     * Columns in the grid; with the 6dp side offsets below, neighbouring cells sit 12dp apart.
     */
    private val spanCount = 3
    private lateinit var bookAdapter: BaseRecyclerAdapter<BooKShelfEntity>
    /**
     * Created along with the fragment; BookShelfPresenter's init calls setPresenter back on this
     * fragment, so the field ends up holding that same instance.
     */
    private var presenter: BookShelfContract.Presenter = BookShelfPresenter(this)
    private var statisticsHeader: BookStatisticsEntranceHeader? = null

    private var dialog: CenterLukaDialog? = null

    override fun setPresenter(presenter: BookShelfContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * One dialog is kept and reused: each call replaces its button callback and content before
     * showing it again.
     */
    private fun showDialog(content: String, onConfirm: () -> Unit) {
        if (dialog == null) {
            dialog = CenterLukaDialog()
        }
        dialog?.apply {
            onButtonClick = onConfirm
            closeVisible = true
            lineSpacing = 1.5f
            buttonText = getAppString(
                if (PbrApplication.isMachi()) R.string.global_common_dialog_button_machi
                else R.string.global_common_dialog_button
            )
            this.content = content
            showSafely(this@BookShelfFragment.fragmentManager)
        }
    }

    private fun initBookStatisticsEntrance() {
        statisticsHeader = BookStatisticsEntranceHeader(ctx).apply {
            onClick {
                // A missing version reads as 0.0.0. For example, 0.7.4 is below 0.7.5, so with
                // isMachi() false the upgrade dialog opens; at 0.7.5 or newer, or with isMachi()
                // true, the click is logged and statistics opens.
                val current = Version.valueOf(UserRepository.getVersion() ?: "0.0.0")
                val target = Version.valueOf("0.7.5")
                //该功能需要固件版本达到0.7.5版本
                if ((current.compareTo(target) < 0) and !PbrApplication.isMachi()) {
                    val text = getAppString(
                        if (PbrApplication.isMachi()) R.string.book_shelf_device_need_upgrade_machi
                        else R.string.book_shelf_device_need_upgrade
                    )
                    showDialog(text) {
                        startActivity<DeviceUpgradeActivity>()
                    }
                } else {
                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.BookStatisticsEntranceClick)
                    startActivity<BookStatisticsActivity>()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()

        initBookStatisticsEntrance()
        floatingButton.show()
        floatingButton.setOnClickListener {
            startActivity<ScanBookActivity>()
        }

        loadingMoreEnabled = true
        pullRefreshEnabled = true
        setLayoutManager(GridLayoutManager(ctx, spanCount))
        bookAdapter = BaseRecyclerAdapter(mutableListOf(), ViewCreator { BookShelfItemView(ctx) })
        setAdapter(bookAdapter)
        bookAdapter.setBindCallback(BookShelfBindCallback)
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position - headerCount)
            if (book != null) {
                // Only status 1 opens the book's uri, and only if that uri is present; any other
                // status shows an unavailable toast.
                if (book.status == 1) {
                    // 跳转逻辑
                    book.uri?.let {
                        LukaUriDispatcher.dispatch(ctx, it)
                    }
                } else {
                    ToastHelper.show(getAppString(R.string.book_shelf_toast_book_unavailable))
                }
            }
        }

        setEmptyHintText(getAppString(R.string.book_shelf_hint_empty_book_shelf))
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : BaseItemDecoration() {
            override fun calculateItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every cell gets 6dp on the left and right, 24dp on top and none below.
                outRect.set(activity!!.dip(6), activity!!.dip(24), activity!!.dip(6), activity!!.dip(0))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showLoadingView()
    }

    override fun onReload() {
        super.onReload()
        // A refresh restarts the presenter at page 1; a blank child id makes the presenter skip
        // loading.
        presenter.loadBooks(getCurrentChildId(), true)
    }

    override fun onNextPage() {
        super.onNextPage()
        // Asks for the presenter's current page without resetting it, so non-empty results arrive
        // through showMoreBooks.
        presenter.loadBooks(getCurrentChildId(), false)
    }

    override fun showBooks(bookList: List<BooKShelfEntity>) {
        val device = UserRepository.robot
        val compareVersionString = device?.systemVersion ?: "0.0.0"
        val isGongE = UserRepository.getDeviceType() == DeviceType.LUKABABY.type
        // LUKABABY devices below system version 1.0.9 leave the statistics header as it is
        if (!(isGongE && Version.valueOf(compareVersionString)
                .compareTo(Version.valueOf("1.0.9")) < 0)) {
            if (bookList.isNotEmpty()) {
                val header = statisticsHeader ?: return
                // Checked first so repeated refreshes do not add the same header twice.
                if (!recyclerView.hasHeaderView(header)) {
                    recyclerView.addHeaderView(header)
                }
            } else {
                statisticsHeader?.let { recyclerView.removeHeaderView(it) }
            }
        }
        // Replaces all rows, even on an empty refresh, then lets the base list update its empty
        // hint.
        bookAdapter.setItems(bookList)
        updateEmptyState()

        // The scan guide popup is tried after each showBooks call while the repository still
        // reports the guide as needed; its callback calls markScanBookUsed.
        if (UserRepository.needsScanBookGuide()) {
            try {
                ResourceManager.icon(IconNormalString.ICON_SCAN_BOOK)?.let {
                    val scanLocation = IntArray(2)
                    floatingButton.getLocationInWindow(scanLocation)
                    logInfo("x is ${floatingButton.bottom} y is $scanLocation")
                    // Offsets are measured from the bottom-right: x is the screen width minus the
                    // button's right edge; y is the content height (or the screen height if
                    // unknown) minus the button's bottom, the status bar height and 7dp, plus the
                    // navigation bar height.
                    showPopupAt(floatingButton,
                        it,
                        getAppString(R.string.book_shelf_guide_how_to_scan),
                        resources.displayMetrics.widthPixels - floatingButton.right,
                        (activity.contentView?.measuredHeight ?: resources.displayMetrics.heightPixels) - floatingButton.bottom - resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")) - activity.dip(7) + (if (activity != null) getNavigationBarHeight(activity!!) else 0),
                        Gravity.END or Gravity.BOTTOM,
                        avatar = ResourceManager.icon(IconNormalString.MACHI_HEAD)!!,
                        callback = { UserRepository.markScanBookUsed() }
                    )
                }
            } catch (e: Exception) {
                // Failures while building the popup are printed and the popup is skipped.
                e.printStackTrace()
            }
        }
    }

    /**
     * Appends a page, which is empty when paging has run out, and tells the base list that the
     * page request is done.
     */
    override fun showMoreBooks(moreBook: List<BooKShelfEntity>) {
        bookAdapter.addItems(moreBook)
        completeNextPage()
    }

    override fun showToast(errorMsg: String) {
        ToastHelper.show(errorMsg)
    }

    /**
     * A first-page failure uses the base list's full error state, while showMoreLoadError only
     * shows an error toast.
     */
    override fun showLoadError(errorMsg: ErrorEntity) {
        showErrorState(errorMsg)
    }

    override fun showMoreLoadError(errorMsg: ErrorEntity) {
        showErrorToast(errorMsg)
    }

    private fun getCurrentChildId(): String {
        // Uses the first protected child; with none, the empty id makes loadBooks do nothing.
        return UserRepository.getFirstProtectedChild()?.id ?: ""
    }

    override val horizontalPadding: Int get() {
        return activity!!.dip(16)
    }
}
