/*
 * Builds each row of the search's track list as a story item view on the fragment's activity,
 * whatever the view type.
 */
package ai.ling.luka.app.unit.search.storylist

import ai.ling.luka.app.view.item.StoryItemView
import ai.ling.skel.adapter.ViewCreator
import android.view.View

/** Rows of the track results. */
class SearchStoryListViewCreator(private val fragment: SearchStoryListFragment) : ViewCreator {
    override fun createView(viewType: Int): View = StoryItemView(fragment.activity)
}
