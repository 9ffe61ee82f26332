package ai.ling.luka.app.view.item

import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.textView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * A topic set of a home page: its name over a horizontal strip of its items. A tap on an item
 * goes to [onItemClick].
 */
abstract class ItemSetView<S : Any, T : Any>(ctx: Context, creator: ViewCreator, binder: BaseRecyclerAdapter.BindCallback<T>) :
    BaseItemView<S>(ctx) {
    var onItemClick: ((T) -> Unit)? = null
    private val title: TextView
    private val items = BaseRecyclerAdapter<T>(mutableListOf(), creator)

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        title = textView {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dip(18)
                topMargin = dip(20)
                bottomMargin = dip(12)
            }
            gravity = Gravity.START
            textSize = TextSizes.largeTextSize
            setTypeface(typeface, Typeface.BOLD)
        }
        recyclerView {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            setPadding(dip(18), 0, dip(5), 0)
            clipToPadding = false
            adapter = items
        }
        items.setBindCallback(binder)
        items.setOnItemClickListener { _, _, position -> items.getItem(position)?.let { onItemClick?.invoke(it) } }
    }

    protected fun show(data: S, name: String, list: List<T>) {
        cachedData = data
        title.text = name
        items.setItems(list)
    }
}
