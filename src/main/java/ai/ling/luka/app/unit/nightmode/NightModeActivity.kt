/*
 * Shows a NightModeFragment: initViews runs the base setup, adds the fragment through
 * attachFragment, then sets the title bar text from a string resource.
 */
package ai.ling.luka.app.unit.nightmode

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getStringFromContext

class NightModeActivity : BaseActivity() {

    /**
     * Assigned only in attachFragment; reading it before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: NightModeFragment

    override fun initViews() {
        super.initViews()
        attachFragment()
        titleBar.setTitleText(getStringFromContext(this, R.string.night_mode_title_night_mode))
    }

    private fun attachFragment() {
        // Each call creates a new instance and overwrites the field before adding it.
        fragment = NightModeFragment()
        addFragment(fragment)
    }
}
