/*
 * Binds each message to its row by passing the model to NotificationItemView.bindData. Every row
 * view must be a NotificationItemView, or the cast throws.
 */
package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.repo.entity.PersonalMessageEntity
import ai.ling.luka.app.view.item.NotificationItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder

object NotificationItemBinder : BaseRecyclerAdapter.BindCallback<PersonalMessageEntity> {
    override fun onBind(
        holder: ItemViewHolder?,
        index: Int,
        viewType: Int,
        model: PersonalMessageEntity
    ) {
        holder?.itemView.run {
            (this as NotificationItemView).bindData(model)
        }
    }
}
