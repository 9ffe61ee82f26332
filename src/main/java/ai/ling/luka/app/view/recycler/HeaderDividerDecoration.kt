package ai.ling.luka.app.view.recycler

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import org.jetbrains.anko.dip

/** A 1px line below each item of a list, except below its first headerCount header rows. */
class HeaderDividerDecoration(ctx: Context, private val headerCount: Int) : BaseItemDecoration() {

    private val paint = Paint().apply { color = ResourceManager.color(AppColor.SEPARATE_LINE) }
    private val inset = ctx.dip(16)

    private fun isItem(view: View, parent: RecyclerView) = parent.getChildAdapterPosition(view) >= headerCount

    override fun calculateItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (isItem(view, parent)) 1 else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!isItem(child, parent)) continue
            val y = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft + inset.toFloat(), y, parent.width - parent.paddingRight - inset.toFloat(), y + 1, paint)
        }
    }
}
