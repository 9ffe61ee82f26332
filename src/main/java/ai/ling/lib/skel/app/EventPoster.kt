/*
 * Base for events that log, then post the instance itself on EventBus's default bus.
 */
package ai.ling.lib.skel.app

import ai.ling.lib.skel.extension.logInfo
import org.greenrobot.eventbus.EventBus

open class EventPoster {
    fun post() {
        logInfo(this, "posted")
        EventBus.getDefault().post(this)
    }
}
