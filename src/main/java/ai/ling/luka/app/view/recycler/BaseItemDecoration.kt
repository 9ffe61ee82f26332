package ai.ling.luka.app.view.recycler

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Item decoration whose subclasses give each item's offsets in calculateItemOffsets. */
abstract class BaseItemDecoration : RecyclerView.ItemDecoration() {

    abstract fun calculateItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        calculateItemOffsets(outRect, view, parent, state)
    }
}
