/*
 * Renders a list row that is itself a horizontally scrolling RecyclerView, one screen wide, on a
 * white background. The row holds no data of its own: bindData does nothing and the items arrive
 * through setAdapter. Subclasses reshape the row by overriding getItemHeight, createLayoutManager
 * and createItemDecoration, which init calls while it builds the view.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.base.BaseItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView

open class ListItemView<T : Any>(ctx: Context) : BaseItemView<T>(ctx) {
    private lateinit var recyclerView: RecyclerView

    init {
        frameLayout {
            backgroundColor = Color.WHITE
            recyclerView = recyclerView {
                // getItemHeight and createLayoutManager are called from this class's init, which
                // runs before any subclass's properties are initialised, so overrides must not
                // depend on them.
                lparams {
                    width = resources.displayMetrics.widthPixels
                    height = getItemHeight()
                }
                layoutManager = createLayoutManager()
                addItemDecoration(createItemDecoration())
            }
        }
    }

    override fun bindData(data: T) {

    }

    /**
     * The items this adapter supplies are the only content the row shows.
     */
    fun setAdapter(adapter: BaseRecyclerAdapter<T>) {
        recyclerView.adapter = adapter
    }

    /**
     * Adds 28 dp above the row and 12 dp below it, with no side offsets.
     */
    override fun getOffsetRect(): Rect = Rect(0, context.dip(28), 0, context.dip(12))

    open fun createLayoutManager(): LinearLayoutManager {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        return layoutManager
    }

    open fun getItemHeight() : Int {
        return context.dip(146)
    }

    protected open fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                        state: RecyclerView.State) {

                // The first and last items get a wider outer margin
                val itemPosition = parent.getChildAdapterPosition(view)
                // With three items this gives 18 dp before the first item, 13 dp after the first
                // and second, and 18 dp after the last. A single item takes this first branch, so
                // it gets 13 dp on its right, not 18.
                if (itemPosition == 0) {
                    outRect.left = context.dip(18)
                    outRect.right = context.dip(13)

                } else if (itemPosition == state.itemCount - 1) {
                    outRect.left = 0
                    outRect.right = context.dip(18)
                } else {
                    outRect.left = 0
                    outRect.right = context.dip(13)
                }
            }
        }
    }
}
