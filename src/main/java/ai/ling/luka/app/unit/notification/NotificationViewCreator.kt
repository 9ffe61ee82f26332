package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.view.item.NotificationItemView
import ai.ling.skel.adapter.ViewCreator
import android.view.View

/**
 * Every row of the notifications list is a [NotificationItemView].
 */
class NotificationViewCreator(private val fragment: NotificationFragment) : ViewCreator {
    override fun createView(viewType: Int): View = NotificationItemView(fragment.activity)
}
