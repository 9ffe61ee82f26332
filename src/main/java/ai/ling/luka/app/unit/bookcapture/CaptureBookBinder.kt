/*
 * Recycler bind callback that hands each book to its row view, assuming every item view is a
 * CaptureListFragment.CaptureBookListItem.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object CaptureBookBinder : BaseRecyclerAdapter.BindCallback<BookCaptureBook> {
    override fun onBind(holder: ItemViewHolder, position: Int, viewType: Int, data: BookCaptureBook) {
        // Any other item view type fails here with a ClassCastException.
        val view = holder.itemView as CaptureListFragment.CaptureBookListItem
        view.bindData(data)
    }
}
