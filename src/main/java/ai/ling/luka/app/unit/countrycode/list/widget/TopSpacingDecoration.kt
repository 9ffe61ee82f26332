/*
 * Adds 12 dp of space above only the first adapter item of a RecyclerView, leaving every other
 * item's offsets as the base decoration sets them.
 */
package ai.ling.luka.app.unit.countrycode.list.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import org.jetbrains.anko.dip

class TopSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?,
                                state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)

        // A null parent gives -1, which, like a view with no adapter position, matches no item and
        // adds no offset.
        val position = parent?.getChildAdapterPosition(view) ?: -1

        if (position == 0) {
            outRect?.top = context.dip(12)
        }
    }
}
