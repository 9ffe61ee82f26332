/*
 * Hosts BabySelectFragment with an invisible left title area and a no-op back press, so neither
 * back control leaves this screen.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getAppString
import android.view.View

class BabySelectActivity : BaseActivity() {
    private lateinit var fragment: BabySelectFragment

    override fun initViews() {
        super.initViews()

        titleBar.setLeftAreaVisibility(View.INVISIBLE)
        titleBar.titleText = getAppString(R.string.baby_info_title_baby_info)
        setupFragment()
    }

    private fun setupFragment() {
        // Built fresh on each initViews call and added through the base class.
        fragment = BabySelectFragment()
        addFragment(fragment)
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}
}
