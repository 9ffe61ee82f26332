package ai.ling.luka.app.view.item

import ai.ling.luka.app.repo.entity.BookCategoryEntity
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import org.jetbrains.anko.dip

/**
 * A book topic set of the book tab.
 */
class BookSetItemView(ctx: Context) : ItemSetView<BookCategoryEntity, BookEntity>(ctx,
    ViewCreator { BookItemView(ctx).apply { setPadding(0, 0, dip(13), 0) } }, BookItemBinder) {

    override fun bindData(data: BookCategoryEntity) = show(data, data.name, data.pictureBooks)
}
