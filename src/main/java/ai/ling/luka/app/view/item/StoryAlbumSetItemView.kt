package ai.ling.luka.app.view.item

import ai.ling.luka.app.repo.entity.CategoriesAlbums
import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import org.jetbrains.anko.dip

/**
 * An album topic set of the story tab.
 */
class StoryAlbumSetItemView(ctx: Context) : ItemSetView<CategoriesAlbums, StoryAlbumEntity>(ctx,
    ViewCreator { StoryAlbumItemView(ctx).apply { setPadding(0, 0, dip(13), 0) } },
    BaseRecyclerAdapter.BindCallback { holder, _, _, album -> (holder.itemView as StoryAlbumItemView).bindData(album) }) {

    override fun bindData(data: CategoriesAlbums) = show(data, data.name, data.albums)
}
