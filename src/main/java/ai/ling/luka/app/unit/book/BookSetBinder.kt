/*
 * Binds a book category to its list row and sends taps on a book in that row to LukaUriDispatcher.
 */
package ai.ling.luka.app.unit.book

import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.entity.BookCategoryEntity
import ai.ling.luka.app.view.item.BookSetItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object BookSetBinder : BaseRecyclerAdapter.BindCallback<BookCategoryEntity> {
    override fun onBind(holder: ItemViewHolder, viewType: Int, position: Int, item: BookCategoryEntity) {
        val setItem = holder.itemView as BookSetItemView
        setItem.bindData(item)
        // A tap is dispatched only when the book's uri is non-null and non-empty; otherwise
        // nothing happens.
        setItem.onItemClick = { book -> book.uri?.takeIf { it.isNotEmpty() }?.let { LukaUriDispatcher.dispatch(setItem.context, it) } }
    }
}
