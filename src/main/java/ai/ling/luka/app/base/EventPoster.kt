/*
 * Base for events that post themselves to the default EventBus, logging each post.
 */
package ai.ling.luka.app.base

import ai.ling.skel.utils.Logger

import org.greenrobot.eventbus.EventBus

/**
 * 事件发送者, 使用[EventBus]将自身发送出去, 目前没有接收功能
 */
open class EventPoster {
    fun post() {
        Logger.log("posted")
        EventBus.getDefault().post(this)
    }


}
