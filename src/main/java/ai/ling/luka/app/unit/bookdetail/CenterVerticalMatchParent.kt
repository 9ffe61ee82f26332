/*
 * A reusable RelativeLayout params setter that centres a child vertically and stretches it to the
 * parent's full width.
 */
package ai.ling.luka.app.unit.bookdetail

import android.widget.RelativeLayout
import org.jetbrains.anko.matchParent

private object CenterVerticalMatchParent : ((RelativeLayout.LayoutParams) -> Unit) {
    override fun invoke(lp: RelativeLayout.LayoutParams) {
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.width = matchParent
    }
}
