/*
 * Callback that subscribes whatever view it receives to the default EventBus instance.
 */
package ai.ling.lib.skel.extension

import android.view.View
import org.greenrobot.eventbus.EventBus

object ImageViewRegister: (View) -> Unit {
    override fun invoke(view: View) {
        EventBus.getDefault().register(view)
    }
}
