/*
 * Layout params for a full-width list whose height comes from its weight, not a fixed size.
 */
package ai.ling.luka.app.unit.home

import ai.ling.skel.utils.DisplayUtils
import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

internal class HomeFragmentListParams(private val layout: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.width = matchParent
        params.height = 0
        params.weight = 445f
        // For example, a 2000 px screen at density 3 gives 2000×0.70 − 1110 = 290 px.
        params.topMargin = (DisplayUtils.getScreenHeight(layout.context) * 0.70f - layout.context.dip(370)).toInt()
    }
}
