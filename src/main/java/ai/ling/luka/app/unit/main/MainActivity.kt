/*
 * Main screen with three tab fragments that share one content container. Checking a tab in the
 * MainTabsTitleBar calls onLeft/Mid/RightTabChecked, which calls showTab with index 0, 1 or 2.
 * showTab adds each fragment the first time it is shown, then only shows or hides it. The drawer
 * holds six setting buttons, each starting its activity with the normal start type. A presenter is
 * notified on every resume and pause, and popups fetched at start open as image dialogs.
 */
package ai.ling.luka.app.unit.main

import ai.ling.luka.app.DataManager.PopupDataManager
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseDrawerActivity
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.popup.PopupsEntity
import ai.ling.luka.app.unit.babyinfo.BabyInfoActivity
import ai.ling.luka.app.unit.book.BookFragment
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.unit.favorite.FavoriteActivity
import ai.ling.luka.app.unit.feedback.FeedbackActivity
import ai.ling.luka.app.unit.home.HomeFragment
import ai.ling.luka.app.unit.maindrawer.MainDrawerContract
import ai.ling.luka.app.unit.maindrawer.MainDrawerPresenterImpl
import ai.ling.luka.app.unit.notification.NotificationActivity
import ai.ling.luka.app.unit.setting.SettingActivity
import ai.ling.luka.app.unit.story.StoryFragment
import ai.ling.luka.app.unit.userinfo.UserInfoActivity
import ai.ling.luka.app.view.dialog.BaseCenterDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * 首页: 标题栏的三个标签 (故事、首页、绘本) 切换内容, 右侧进入消息, 左侧菜单打开抽屉, 抽屉中进入各页面; 打开时显示弹窗
 */
class MainActivity : BaseDrawerActivity(), MainTabsTitleBar.CheckedChangedListener,
        MainDrawerContract.MainDrawerView {

    /**
     * 故事、首页、绘本三个标签的内容
     */
    val tabFragments = arrayOf<BaseFragment>(StoryFragment(), HomeFragment(), BookFragment())

    /**
     * Assigned only in setPresenter; onResume and onPause read it, so it must be set before the
     * first resume or the lateinit access throws.
     */
    private lateinit var presenter: MainDrawerContract.MainDrawerPresenter

    override fun createTitleBar(): BaseTitleBar {
        // Setting the listener to this activity routes the title bar's tab checks to the three
        // on*TabChecked methods below.
        return MainTabsTitleBar(this).apply {
            checkedChangedListener = this@MainActivity
            onLeftClick = { openDrawer() }
            // 消息入口
            rightAreaVisibility = View.VISIBLE
            onRightClick = { startActivity<NotificationActivity>() }
            setBackgroundColor(ResourceManager.color(AppColor.MAIN_THEME))
        }
    }

    override fun createDrawerView(): View {
        // The base drawer view must be a ViewGroup, or this cast throws ClassCastException.
        return (super.createDrawerView() as ViewGroup).apply {
            verticalLayout {
                // 编辑用户信息与宝宝信息, 设备管理, 收藏, 反馈与设置
                val deviceManageTitle = if (PbrApplication.isMachi()) R.string.device_manage_title_device_manage_machi
                        else R.string.device_manage_title_device_manage
                // Each pair is a title resource and the activity it opens, so list order is the
                // button order from top to bottom; only the device-manage title changes with
                // isMachi().
                for ((titleRes, page) in listOf(R.string.user_info_title_user_info to UserInfoActivity::class.java,
                        R.string.baby_info_title_baby_info to BabyInfoActivity::class.java,
                        deviceManageTitle to DeviceManageActivity::class.java,
                        R.string.story_favorite_title_my_favorite to FavoriteActivity::class.java,
                        R.string.feedback_title_feedback to FeedbackActivity::class.java,
                        R.string.setting_title_setting to SettingActivity::class.java)) {
                    customView<BaseSettingButton> {
                        lparams {
                            width = matchParent
                            height = wrapContent
                        }
                        title = str(titleRes)
                        onClick {
                            // The drawer is closed before the next page is started.
                            closeDrawer(false)
                            // Every drawer page gets AppRouter.startTypeKey set to typeNormal.
                            startActivity(Intent(this@MainActivity, page).putExtra(AppRouter.startTypeKey, AppRouter.typeNormal))
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // The constructed presenter is not stored here; the presenter field is filled only through
        // setPresenter.
        MainDrawerPresenterImpl(this)
        // Popups are requested only when fetchPopups() is true. A null result or null popup list
        // shows nothing, and each popup opens its own dialog, so three popups give three dialogs.
        if (PbrApplication.fetchPopups()) PopupDataManager.fetchPopups { it?.popups?.forEach(::showPopup) }
        // 标题栏建成时已选中左侧标签
        onLeftTabChecked()
    }

    /** 弹窗: 显示图片, 点击打开其 uri 并关闭 */
    private fun showPopup(popup: PopupsEntity.Popup) {
        val dialog = BaseCenterDialog()
        dialog.setViewGenerator {
            imageView {
                // Every popup image has a fixed size of 280 × 373 dp, whatever the picture's
                // proportions.
                layoutParams = ViewGroup.LayoutParams(dip(280), dip(373))
                backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                loadImage(popup.imageUrl)
                onClick {
                    // A popup without a uri only closes the dialog when tapped.
                    popup.uri?.let { LukaUriDispatcher.dispatch(this@MainActivity, it) }
                    dialog.hideDialog()
                }
            }
        }
        dialog.showSafely(fragmentManager)
    }

    override fun setPresenter(presenter: MainDrawerContract.MainDrawerPresenter) {
        this.presenter = presenter
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onLeftTabChecked() {
        // Indices match the order of tabFragments: 0 story, 1 home, 2 book.
        showTab(0)
    }

    override fun onMidTabChecked() {
        showTab(1)
    }

    override fun onRightTabChecked() {
        showTab(2)
    }

    /** 每个标签只添加一次, 之后显示或隐藏, 回到标签时保留其视图与内容 */
    private fun showTab(index: Int) {
        val transaction = fragmentManager.beginTransaction()
        // Example: showTab(1) when only tab 0 is added hides tab 0, adds tab 1 to the content
        // container, and leaves tab 2 alone because it is not added. A later showTab(0) shows tab
        // 0 and hides tab 1, keeping its view.
        tabFragments.forEachIndexed { i, tab ->
            if (i != index) { if (tab.isAdded) transaction.hide(tab) }
            else if (tab.isAdded) transaction.show(tab) else transaction.add(contentContainerView().id, tab)
        }
        // commitNow applies the transaction before showTab returns, so the next tab check sees the
        // updated isAdded values.
        transaction.commitNow()
    }
}
