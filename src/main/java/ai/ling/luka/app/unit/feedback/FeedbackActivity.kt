/*
 * Hosts a FeedbackFragment under a bar whose title comes from string resources. The fragment is
 * created and added after the base class's initViews runs.
 */
package ai.ling.luka.app.unit.feedback

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str

class FeedbackActivity : BaseActivity() {
    private lateinit var fragment : FeedbackFragment

    override fun initViews() {
        super.initViews()
        setupFragment()
        titleBar.titleText = str(R.string.feedback_title_feedback)
    }


    private fun setupFragment() {
        fragment = FeedbackFragment()
        addFragment(fragment)
    }

}
