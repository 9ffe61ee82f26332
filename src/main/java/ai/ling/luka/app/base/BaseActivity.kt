/*
 * Builds each screen's view tree during onCreate and forwards EventBus events to a per-screen
 * handler. The transparent-title and drawer flags are read only while the title bar and layout are
 * built. They must therefore be set before super.onCreate reaches createContentView; later changes
 * do nothing. The content container's view id is generated once, saved in the instance state and
 * restored on recreation. This way addFragment and the fragments the FragmentManager restores
 * point at the same container. The EventBus registration spans onCreate to onDestroy.
 */
package ai.ling.luka.app.base

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Spacing
import ai.ling.luka.app.view.titlebar.BaseTitleBar

import android.app.AlertDialog
import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 所有页面的基类: 标题栏加内容区 (放一个 Fragment), 在 EventBus 上接收 [EventPoster] 事件。
 *
 * 创建顺序: [createContentView] (其中 [createTitleBar]) → [setupStatusBar] → [initViews] → [initListeners]
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Set inside createContentView. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleBar: BaseTitleBar

    private lateinit var contentContainer: FrameLayout

    /**
     * Replaced by the saved value after recreation. Otherwise restored fragments would look for a
     * container id that no longer exists.
     */
    private var contentId = View.generateViewId()

    private var transparentTitle = false

    private var drawerEnabled = false

    /**
     * Until setEventHandler is called, every event posted to this screen is silently dropped.
     */
    private var eventHandler: (EventPoster) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before createContentView, which stamps this id onto the container.
        savedInstanceState?.let { contentId = it.getInt(KEY_CONTENT_ID, contentId) }
        // EventBus throws on register when a class has no @Subscribe method; onEvent provides one.
        // This call is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(createContentView())
        setupStatusBar()
        initViews()
        initListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTENT_ID, contentId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private companion object {
        const val KEY_CONTENT_ID = "base_activity_content_id"
    }

    /**
     * 标题栏在上、内容区在下; 标题栏透明时内容区铺满, 标题栏浮在其上
     */
    protected open fun createContentView(): View {
        titleBar = createTitleBar()
        contentContainer = FrameLayout(this).apply { id = contentId }
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        val barHeight = dip(Spacing.TitleBar.height)
        // In the overlay layout the title bar is added second, so it draws above the full-size
        // content.
        return if (transparentTitle) {
            FrameLayout(this).apply {
                addView(contentContainer, FrameLayout.LayoutParams(match, match))
                addView(titleBar, FrameLayout.LayoutParams(match, barHeight))
            }
        } else {
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(titleBar, LinearLayout.LayoutParams(match, barHeight))
                // Height 0 with weight 1 makes the content take exactly the space the bar leaves
                // below it.
                addView(contentContainer, LinearLayout.LayoutParams(match, 0, 1f))
            }
        }
    }

    protected open fun createTitleBar(): BaseTitleBar {
        return BaseTitleBar(this).apply {
            leftBtnIconRes = R.drawable.icon_back
            onLeftClick = { onBackPressed() }
            // 带抽屉的页面是首页, 不显示返回按钮
            if (drawerEnabled) leftAreaVisibility = View.INVISIBLE
            if (transparentTitle) {
                // 0 is ARGB fully transparent, so the content under the bar shows through.
                setBackgroundColor(0)
            } else {
                setBackgroundColor(ResourceManager.color(AppColor.MAIN_BACKGROUND))
            }
        }
    }

    protected open fun setupStatusBar() {
        // With a transparent title the status bar colour is left as it is.
        if (!transparentTitle) {
            window.statusBarColor = ResourceManager.color(AppColor.MAIN_THEME)
        }
    }

    /**
     * 子类在此创建内容 (标题、Fragment)
     */
    protected open fun initViews() {
    }

    protected open fun initListeners() {
    }

    /**
     * 返回 false 时拒绝返回操作 (返回键和标题栏返回按钮)
     */
    protected open fun canGoBack(): Boolean = true

    override fun onBackPressed() {
        // The title bar's left button calls onBackPressed, so this check gates both the button and
        // the back key.
        if (canGoBack()) {
            super.onBackPressed()
        }
    }

    fun addFragment(fragment: Fragment) {
        // Replace removes any fragment already in the container. commit is asynchronous and throws
        // if called after the state has been saved.
        fragmentManager.beginTransaction().replace(contentId, fragment).commit()
    }

    fun titleBarView(): View = titleBar

    fun contentContainerView(): View = contentContainer

    fun setKeepScreenOn(keepScreenOn: Boolean) {
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * 需在 [createContentView] 之前调用
     */
    fun setTransparentTitle(transparent: Boolean) {
        transparentTitle = transparent
    }

    /**
     * 需在 [createContentView] 之前调用
     */
    fun setDrawerEnabled(enabled: Boolean) {
        drawerEnabled = enabled
    }

    fun setEventHandler(handler: (EventPoster) -> Unit) {
        eventHandler = handler
    }

    /**
     * Delivered on the main thread. Subclasses may override this instead of setting a handler; the
     * override then bypasses eventHandler unless it calls super.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: EventPoster) {
        eventHandler(event)
    }

    /**
     * 确认对话框: 取消按钮在左 (只在 [showCancel] 时显示), 确认按钮在右
     */
    fun showConfirmDialog(
        content: String = "",
        title: String = "",
        confirmText: String = getString(R.string.global_common_confirm),
        showCancel: Boolean = false,
        cancelText: String = getString(R.string.global_common_cancel),
        confirmCallback: () -> Unit = {},
        cancelCallback: () -> Unit = {}
    ) {
        AlertDialog.Builder(this).apply {
            if (title.isNotEmpty()) setTitle(title)
            if (content.isNotEmpty()) setMessage(content)
            setPositiveButton(confirmText) { _, _ -> confirmCallback() }
            if (showCancel) setNegativeButton(cancelText) { _, _ -> cancelCallback() }
            // With cancelable off, neither back nor an outside tap closes the dialog; only a
            // button does.
            setCancelable(false)
        }.show()
    }
}
