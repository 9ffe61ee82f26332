/*
 * Shows the about screen: initViews adds an AboutLukaFragment, then sets the title bar to a
 * maji-specific string when PbrApplication.isMaji is true.
 */
package ai.ling.luka.app.unit.aboutluka

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str

class AboutLukaActivity: BaseActivity() {

    /**
     * Set only in addFragment(). Reading it before initViews() runs throws.
     */
    private lateinit var fragment: AboutLukaFragment

    override fun initViews() {
        super.initViews()
        addFragment()
        // The title is picked once here, so a later change to isMaji does not retitle the screen.
        titleBar.setTitleText(str(if (PbrApplication.isMaji) R.string.about_title_about_luka_maji else R.string.about_title_about_luka))
    }

    private fun addFragment() {
        fragment = AboutLukaFragment()
        addFragment(fragment)
    }
}
