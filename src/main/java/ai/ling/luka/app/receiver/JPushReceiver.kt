/*
 * Handles push notification-received broadcasts by showing the upgrade notice and posting a
 * PushReceivedEvent. Any other action, or a null intent, is ignored.
 */
package ai.ling.luka.app.receiver

import ai.ling.luka.app.constant.PushReceivedEvent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.jpush.android.api.JPushInterface

/**
 * 接收官方定义的动作为 `ACTION_NOTIFICATION_RECEIVED` 的BroadcastReceiver，
 * 收到消息后通过 [UpgradeNotifier] 显示升级通知
 */
class JPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                // The fixed id 1 makes each new push replace the previous upgrade notice.
                UpgradeNotifier.showUpgradeNotification(context, "小麻吉有新版本啦, 升级后会变得更加好用哦", 1)
                PushReceivedEvent().post()
            }
        }
    }
}
