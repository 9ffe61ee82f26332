/*
 * Binds each book entity to its recycler row by casting the holder's view to BookItemView, so
 * every row must be one.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

internal object BookItemBinder : BaseRecyclerAdapter.BindCallback<BookEntity> {
    override fun onBind(holder: ItemViewHolder, position: Int, viewType: Int, data: BookEntity) {
        val itemView = holder.itemView as BookItemView
        itemView.bindData(data)

    }
}
