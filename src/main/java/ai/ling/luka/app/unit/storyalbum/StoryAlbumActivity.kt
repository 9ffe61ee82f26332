/*
 * Shows one story album by hosting a StoryAlbumFragment built from the intent's album id, and
 * sends back presses to the fragment's edit mode first, so the screen closes only when not
 * editing.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.unit.search.titleExtraKey

class StoryAlbumActivity: BaseActivity() {

    private lateinit var fragment: StoryAlbumFragment


    override fun initViews() {
        super.initViews()

        initFragment()

        titleBar.setTitleText(getStringFromContext(R.string.story_album_title_album_detail))

        // The default album-detail title is set first, so a missing or blank title extra leaves
        // that default in place.
        intent.getStringExtra(titleExtraKey())?.takeIf { it.isNotBlank() }?.let {
            titleBar.setTitleText(it)
        }
    }

    private fun initFragment() {
        fragment = StoryAlbumFragment(intent.getStringExtra("album_id"))
        addFragment(fragment)
    }

    override fun onBackPressed() {
        if (fragment.isEditing()) {
            fragment.exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

}
