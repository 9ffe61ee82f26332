package ai.ling.luka.app.unit.im

import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.matchParent

/**
 * The title bar fills its row: full width, the row's height.
 */
class ToolbarLayoutInit(private val row: _RelativeLayout) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.width = matchParent
        params.height = row.layoutParams.height
    }
}

/**
 * The chat layout takes all the height under the title bar.
 */
object EditorLayoutInit : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.width = matchParent
        params.height = 0
        params.weight = 1f
    }
}
