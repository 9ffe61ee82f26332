package ai.ling.luka.app.unit.main

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseDrawerActivity
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.unit.babyinfo.BabyInfoActivity
import ai.ling.luka.app.unit.home.HomeFragment
import ai.ling.luka.app.unit.maindrawer.MainDrawerContract
import ai.ling.luka.app.unit.maindrawer.MainDrawerPresenterImpl
import ai.ling.luka.app.unit.setting.SettingActivity
import ai.ling.luka.app.unit.userinfo.UserInfoActivity
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout

/**
 * 首页: 标题栏的三个标签 (故事、首页、绘本) 切换内容, 左侧菜单打开抽屉, 抽屉中进入设置
 */
class MainActivity : BaseDrawerActivity(), MainTabsTitleBar.CheckedChangedListener,
        MainDrawerContract.MainDrawerView {

    /**
     * 故事、首页、绘本三个标签的内容; StoryFragment、BookFragment 编入后放在这里
     */
    val tabFragments = arrayOf(BaseFragment(), HomeFragment(), BaseFragment())

    private lateinit var presenter: MainDrawerContract.MainDrawerPresenter

    override fun createTitleBar(): BaseTitleBar {
        return MainTabsTitleBar(this).apply {
            checkedChangedListener = this@MainActivity
            onLeftClick = { openDrawer() }
            // 消息入口 (NotificationActivity) 编入后再显示
            rightAreaVisibility = View.INVISIBLE
            setBackgroundColor(ResourceManager.color(AppColor.MAIN_THEME))
        }
    }

    override fun createDrawerView(): View {
        return (super.createDrawerView() as ViewGroup).apply {
            verticalLayout {
                // 编辑用户信息与宝宝信息
                for ((titleRes, page) in listOf(R.string.user_info_title_user_info to UserInfoActivity::class.java,
                        R.string.baby_info_title_baby_info to BabyInfoActivity::class.java)) {
                    customView<BaseSettingButton> {
                        lparams {
                            width = matchParent
                            height = dip(48)
                        }
                        title = str(titleRes)
                        onClick {
                            closeDrawer(false)
                            startActivity(Intent(this@MainActivity, page).putExtra(AppRouter.startTypeKey, AppRouter.typeNormal))
                        }
                    }
                }
                customView<BaseSettingButton> {
                    lparams {
                        width = matchParent
                        height = dip(48)
                    }
                    title = str(R.string.setting_title_setting)
                    onClick {
                        closeDrawer(false)
                        startActivity<SettingActivity>()
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        MainDrawerPresenterImpl(this)
        // 标题栏建成时已选中左侧标签
        onLeftTabChecked()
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
        addFragment(tabFragments[0])
    }

    override fun onMidTabChecked() {
        addFragment(tabFragments[1])
    }

    override fun onRightTabChecked() {
        addFragment(tabFragments[2])
    }
}
