/*
 * Hosts a StoryCategoryFragment for the intent's album category id under a fixed category title,
 * and sets the elevation of the title bar and the content container to zero.
 */
package ai.ling.luka.app.unit.storycategory

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.elevate
import ai.ling.luka.app.extension.getStringFromContext

class StoryCategoryActivity : BaseActivity() {

    private lateinit var fragment: StoryCategoryFragment

    override fun initViews() {
        super.initViews()

        initFragment()

        intent.getStringExtra("album_category_id")
        titleBar.setTitleText(getStringFromContext(R.string.story_category_title_story_category))
        titleBarView().elevate(0f)
        contentContainerView().elevate(0f)
    }

    private fun initFragment() {
        // getStringExtra returns null when the extra is missing, and that value reaches the
        // fragment unchanged.
        val id = intent.getStringExtra("album_category_id")
        fragment = StoryCategoryFragment(id)
        addFragment(fragment)
    }
}
