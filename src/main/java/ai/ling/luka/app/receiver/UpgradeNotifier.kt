/*
 * Builds and posts the upgrade notification. It uses a custom layout that shows the given text and
 * opens a three-activity back stack ending at the device upgrade screen. A null context does
 * nothing. On Android 8 and later the upgrade channel is created before posting.
 */
package ai.ling.luka.app.receiver

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.unit.deviceupgrade.DeviceUpgradeActivity
import ai.ling.luka.app.unit.main.MainActivity

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

/**
 * 升级通知的构造类
 */
object UpgradeNotifier {

    private const val channelId = "upgrade"

    /**
     *  此函数会显示通知信息，
     *  @param content 要显示的内容
     *  @param id 用于更新通知的ID
     *  @param notificationID 默认值为 -2，当前未使用
     */

    fun showUpgradeNotification(context: Context?, content: String, id: Int, notificationID: Int = -2) {
        context?.let {
            val jpushNotification = RemoteViews(context.packageName, R.layout.jpush_notification_item)
            val ns = context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            // Android 8 and later show a notification only in a channel
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel that already exists leaves its settings as they are, so
                // repeating this on every call changes nothing.
                ns.createNotificationChannel(NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
            }
            val builder = NotificationCompat.Builder(context, channelId)

            //自定义RemoteView
            jpushNotification.setTextViewText(R.id.content, content)
            val mainIntent = Intent(context.applicationContext, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            val deviceManageIntent = Intent(context.applicationContext, DeviceManageActivity::class.java)
            val deviceUpgradeIntent = Intent(context.applicationContext, DeviceUpgradeActivity::class.java)
            // getActivities starts the last intent on top with the earlier ones beneath it, so
            // Back goes from upgrade to device management to main. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            val pendingIntent = PendingIntent.getActivities(context,
                          0, arrayOf(mainIntent,deviceManageIntent,deviceUpgradeIntent),PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            //类似于通知的设置，只是在原来基础上加了自定义的RemoteView
            builder.setContentIntent(pendingIntent)
            // 1 is the value of PRIORITY_HIGH, which devices before Android 8 use; later versions
            // take importance from the channel.
            builder.setPriority(1)
            builder.setSmallIcon(R.mipmap.ic_launcher)
            builder.setAutoCancel(false)

            //在此将自定义的View传入系统的Builder中
            builder.setContent(jpushNotification)

            // -1 sets every bit, the same value as Notification.DEFAULT_ALL, so sound, vibration
            // and lights use system defaults.
            builder.setDefaults(-1)
            // The flags assignment after build replaces every flag the builder set with
            // FLAG_AUTO_CANCEL alone, so a tap dismisses the notification despite
            // setAutoCancel(false).
            val mNotification = builder.build()

            //从上往下点击消除
            mNotification.flags = Notification.FLAG_AUTO_CANCEL
            // Posting with an id that is already shown replaces that notification instead of
            // adding another.
            ns.notify(id, mNotification)
        }
    }
}
