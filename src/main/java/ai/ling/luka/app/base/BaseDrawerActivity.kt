/*
 * Activity base that wraps the usual content view in a DrawerLayout with a start-side drawer.
 * createContentView inflates the drawer layout. It adds the parent's content first and
 * createDrawerView's result second. It also stores both drawerLayout and drawer, which
 * setupStatusBar, initListeners, openDrawer and closeDrawer rely on. A slide listener turns
 * continuous offsets into one start-open callback and one fully-closed callback per cycle, using
 * startOpenEnabled as the shared latch.
 */
package ai.ling.luka.app.base

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.skel.utils.statusbar.StatusBarHelper

import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.matchParent

/**
 * BaseDrawerActivity
 *
 * 添加侧边Drawer的[BaseActivity], 目前预先设置的抽屉宽度为250dp, 高度为全高
 *
 * 可以自己重新构建Drawer的方法并赋值给[drawer]字段
 */
open class BaseDrawerActivity : BaseActivity() {

    /**
     * Assigned inside createDrawerView; a subclass that overrides it should assign this too, or
     * openDrawer and closeDrawer fail.
     */
    lateinit var drawer: View

    private lateinit var drawerLayout: DrawerLayout


    var onDrawerStartOpen: ()->Unit = {}

    var onDrawerFullyClosed: ()->Unit = {}

    /**
     * Latch: true means the next positive slide fires onDrawerStartOpen.
     */
    var startOpenEnabled: Boolean = true

    override fun createContentView(): View {
        setDrawerEnabled(true)
        drawerLayout = include<DrawerLayout>(R.layout.activity_base_drawer)
        // Content is added before the drawer, so the content is the first child and the
        // NavigationView is the later drawer child.
        drawerLayout.addView(super.createContentView())
        drawerLayout.addView(createDrawerView())
        return drawerLayout
    }

    protected open fun createDrawerView() : View {
        return NavigationView(this).apply {
            // Fixed width of 250dp converted to pixels, full height, docked at the start edge.
            layoutParams = DrawerLayout.LayoutParams(dip(250f), matchParent).apply {
                gravity = Gravity.START
            }
            backgroundColor = ResourceManager.color(AppColor.MAIN_THEME)
            fitsSystemWindows = false
        }.also {
            drawer = it
        }
    }

    /**
     * Uses drawerLayout, so it depends on createContentView having run first.
     */
    override fun setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, drawerLayout, ResourceManager.color(AppColor.MAIN_THEME))
    }

    override fun initListeners() {
        super.initListeners()
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View?, slideOffset: Float) {
                // Example: offsets 0.1 then 0.6 fire onDrawerStartOpen once, because the first
                // clears the latch. A later offset of 0 fires onDrawerFullyClosed and re-arms the
                // latch. Every zero offset calls onDrawerFullyClosed again.
                if(slideOffset>0f) {
                    if(startOpenEnabled) {
                        onDrawerStartOpen()
                    }
                    startOpenEnabled = false
                }else {
                    onDrawerFullyClosed()
                    startOpenEnabled = true
                }

            }

            override fun onDrawerOpened(drawerView: View?) {

            }

            override fun onDrawerClosed(drawerView: View?) {

            }
        })
    }


    fun openDrawer() {
        drawerLayout.openDrawer(drawer, true)
    }

    /**
     * 侧边栏打开时将其关闭, [fully]为true时使用动画
     */
    fun closeDrawer(fully: Boolean) {
        // Does nothing when the drawer is already closed.
        if(drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer, fully)
        }
    }
}
