/*
 * Activity base with a transparent title bar. The flag is set before the parent builds content,
 * and the status bar is made translucent.
 */
package ai.ling.luka.app.base

import ai.ling.skel.utils.statusbar.StatusBarHelper

import android.view.View

/**
 * 标题栏透明的Activity
 */
open class BaseTransparentTitleActivity : BaseActivity() {
    override fun createContentView(): View {
        // Set before the parent call so it can affect the content the parent builds.
        setTransparentTitle(true)
        return super.createContentView()
    }

    override fun setupStatusBar() {
        StatusBarHelper.setTranslucentForView(this, 0, null)
    }

}
