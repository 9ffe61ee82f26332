/*
 * Hosts a FavoriteFragment under a title bar and gives the fragment first say over the back key.
 * initViews creates and adds the fragment, so the lateinit field is set before any back press
 * reads it.
 */
package ai.ling.luka.app.unit.favorite

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str

class FavoriteActivity : BaseActivity() {
    private lateinit var fragment : FavoriteFragment

    override fun initViews() {
        super.initViews()
        setupFragment()
        titleBar.titleText = str(R.string.story_favorite_title_my_favorite)
    }

    private fun setupFragment() {
        fragment = FavoriteFragment()
        addFragment(fragment)
    }

    override fun onBackPressed() {
        // If the fragment claims the back press, it handles it and the activity stays open;
        // otherwise the default back behaviour runs.
        if (fragment.shouldInterceptBackPress()) {
            fragment.handleBackPress()
        } else {
            super.onBackPressed()
        }
    }
}
