/*
 * Binds each StoryAlbumEntity row by handing the item to the holder's StoryAlbumItemView; position
 * and view type are ignored.
 */
package ai.ling.luka.app.unit.storycategory

import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import ai.ling.luka.app.view.item.StoryAlbumItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object StoryAlbumItemBinder : BaseRecyclerAdapter.BindCallback<StoryAlbumEntity> {

    override fun onBind(holder: ItemViewHolder?, position: Int, viewType: Int, item: StoryAlbumEntity) {
        // The cast throws for a null holder or for any other item view type.
        val view = holder?.itemView as StoryAlbumItemView
        view.bindData(item)
    }

}
