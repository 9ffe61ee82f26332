/*
 * Sends two JPush notification-received broadcasts to the app, with no extras, and then inspects
 * the shadow NotificationManager. The checks are that one notification is left under id 1, that it
 * is drawn with the jpush_notification_item layout, and that its content intent starts
 * MainActivity, DeviceManageActivity and DeviceUpgradeActivity in that order.
 */
package ai.ling.luka.app.receiver

import ai.ling.luka.app.R
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.unit.deviceupgrade.DeviceUpgradeActivity
import ai.ling.luka.app.unit.main.MainActivity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push: a JPush notification shows the upgrade notification, which opens device upgrade (the list reload is in NotificationTest). */
@RunWith(RobolectricTestRunner::class)
class JPushReceiverTest {

    @Test
    fun pushShowsTheUpgradeNotificationThatOpensDeviceUpgrade() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED))
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED))
        // Lets the receivers run on the main looper before the notification manager is read.
        idleUntil()

        // the second push replaces the first
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, manager.size())
        // Reading by id 1 relies on both pushes posting under the same id, which is why the count
        // stays at one.
        val notification = manager.getNotification(1)
        assertEquals(R.layout.jpush_notification_item, notification.contentView.layoutId)
        // The pending intent holds a stack of intents, so the list of target classes gives the
        // order in which the screens are stacked.
        val opened = shadowOf(notification.contentIntent).savedIntents.map { it.component!!.className }
        assertEquals(listOf(MainActivity::class.java, DeviceManageActivity::class.java, DeviceUpgradeActivity::class.java).map { it.name }, opened)
    }
}
