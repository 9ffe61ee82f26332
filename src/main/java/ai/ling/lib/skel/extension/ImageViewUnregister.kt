/*
 * Callback that removes whatever view it receives from the default EventBus subscribers.
 */
package ai.ling.lib.skel.extension

import android.view.View
import org.greenrobot.eventbus.EventBus

object ImageViewUnregister: (View) -> Unit {
    override fun invoke(view: View) {
        EventBus.getDefault().unregister(view)
    }
}
