/*
 * Binds a book type to its row by casting the holder's view to BookTypeItemView and passing it the
 * item.
 */
package ai.ling.luka.app.unit.book

import ai.ling.luka.app.repo.entity.BookTypeEntity
import ai.ling.luka.app.view.item.BookTypeItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object BookTypeBinder : BaseRecyclerAdapter.BindCallback<BookTypeEntity> {
    override fun onBind(holder: ItemViewHolder, viewType: Int, position: Int, item: BookTypeEntity) {
        // The cast throws if the adapter supplies any other view class.
        val itemView = holder.itemView as BookTypeItemView
        itemView.bindData(item)
    }
}
