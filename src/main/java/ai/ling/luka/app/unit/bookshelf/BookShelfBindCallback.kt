/*
 * A stateless binder that passes each shelf entry to its item view; the cast means every holder
 * must wrap a BookShelfItemView.
 */
package ai.ling.luka.app.unit.bookshelf

import ai.ling.luka.app.repo.entity.BooKShelfEntity
import ai.ling.luka.app.view.item.BookShelfItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

internal object BookShelfBindCallback : BaseRecyclerAdapter.BindCallback<BooKShelfEntity> {
    override fun onBind(holder: ItemViewHolder?, viewType: Int, index: Int, data: BooKShelfEntity) {
        (holder?.itemView as BookShelfItemView).bindData(data)
    }
}
