/*
 * Binds each story-album row by handing its entity to the row view's bindData.
 */
package ai.ling.luka.app.unit.search.storyalbum

import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import ai.ling.luka.app.view.item.StoryAlbumItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object StoryAlbumItemBinder : BaseRecyclerAdapter.BindCallback<StoryAlbumEntity> {
    override fun onBind(p0: ItemViewHolder?, p1: Int, p2: Int, p3: StoryAlbumEntity) {
        // The cast holds because the fragment's ViewCreator only builds StoryAlbumItemView rows.
        val view = p0?.itemView as StoryAlbumItemView
        view.bindData(p3)
    }
}
