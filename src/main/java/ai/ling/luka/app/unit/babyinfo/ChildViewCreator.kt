package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.view.item.ChildCardView
import ai.ling.skel.adapter.ViewCreator
import android.view.View

/**
 * Every row of the baby select list is a [ChildCardView].
 */
class ChildViewCreator(private val fragment: BabySelectFragment) : ViewCreator {
    override fun createView(viewType: Int): View = ChildCardView(fragment.activity)
}
