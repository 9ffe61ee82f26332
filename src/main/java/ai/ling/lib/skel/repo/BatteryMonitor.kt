package ai.ling.lib.skel.repo

import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.extension.logInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Battery Monitor. - Singleton
 */
object BatteryMonitor {
    // dynamic properties
    var level = 100 ; private set
    var isCharging = false ; private set

    /**
     * Callbacks run synchronously from onReceive, in the order the listeners were added.
     */
    interface BatteryListener {
        fun onLevelChanged(oldLevel: Int, newLevel: Int)
        fun onChargeStart()
        fun onChargeEnd()
    }

    private val listeners = mutableListOf<BatteryListener>()

    /**
     * Tracks battery level and charging state from battery broadcasts and notifies the listeners
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val l = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val s = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val c = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Runs for every action; an intent without EXTRA_STATUS gives -1 and keeps isCharging
            // as it was until a branch below sets it.
            if (c != -1) BatteryMonitor.isCharging = (c == BatteryManager.BATTERY_STATUS_CHARGING)

            when (intent.action) {
                Intent.ACTION_BATTERY_LOW -> {
                    logInfo("battery, low")
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    logInfo("battery, normal")
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    logInfo("battery, charge start")
                    // Overrides the value derived from EXTRA_STATUS above.
                    BatteryMonitor.isCharging = true
                    BatteryMonitor.notifyChargeStart()
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    logInfo("battery, charge end")
                    BatteryMonitor.isCharging = false
                    BatteryMonitor.notifyChargeEnd()
                }
                Intent.ACTION_BATTERY_CHANGED -> {
                    logInfo("battery, changed: ${l}%, status: ${if (BatteryMonitor.isCharging) "charging" else "not_charging"}")
                    val oldLevel = BatteryMonitor.level
                    // Stores EXTRA_LEVEL as a percentage of EXTRA_SCALE, or the raw EXTRA_LEVEL (-1 if
                    // absent) when the scale is missing; listeners are notified even when
                    // the old and new levels are equal.
                    BatteryMonitor.level = if (l >= 0 && s > 0) l * 100 / s else l
                    BatteryMonitor.notifyLevelChanged(oldLevel, BatteryMonitor.level)
                }
            }
        }
    }

    /**
     * Registers the receiver for the battery broadcasts; listener, when given, joins the listeners.
     */
    fun start(listener: BatteryListener? = null) {
        listener?.let { listeners += it }
        app.registerReceiver(receiver, IntentFilter().apply {
            listOf(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY,
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED).forEach { addAction(it) }
        })
    }

    private fun notifyLevelChanged(l1: Int, l2: Int) { listeners.forEach { it.onLevelChanged(l1, l2) } }
    private fun notifyChargeStart() { listeners.forEach { it.onChargeStart() } }
    private fun notifyChargeEnd() { listeners.forEach { it.onChargeEnd() } }
}
