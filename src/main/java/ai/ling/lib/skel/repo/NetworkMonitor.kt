/*
 * Follows Wi-Fi and connectivity broadcasts through one receiver that start registers with the
 * application context, and keeps the connected and authError flags from them. Network state
 * broadcasts change connected only on a transition and then tell every listener, while
 * connectivity broadcasts pass the state read fresh from ConnectivityManager to each Wi-Fi
 * callback. Supplicant state broadcasts set authError. connect hands the join to a background
 * task, so its outcome shows up only later through these broadcasts.
 */
package ai.ling.lib.skel.repo

import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.extension.logInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Parcelable
import org.jetbrains.anko.connectivityManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.wifiManager

/**
 * Network monitor
 */
object NetworkMonitor {
    /**
     * Called only when connected flips, never for repeated broadcasts of the same state.
     */
    interface NetworkListener {
        fun onConnected()
        fun onDisconnected()
    }
    /**
     * Starts false and is changed only by the receiver, so it stays false until start has
     * registered it and a broadcast arrives.
     */
    var connected = false ; private set
    var authError = false ; private set

    private val listeners = mutableListOf<NetworkListener>()
    private val wifiCallbacks = mutableListOf<(NetworkInfo.State) -> Unit>()

    /**
     * Read at each access; no active network counts as DISCONNECTED.
     */
    val networkState get() = app.connectivityManager.activeNetworkInfo?.state ?: NetworkInfo.State.DISCONNECTED
    val wifiInfo: WifiInfo? get() = app.wifiManager.connectionInfo
    val ssid get() = wifiInfo?.ssid ?: ""

    /**
     * Tracks wifi and connectivity broadcasts and notifies listeners and callbacks
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logInfo("network, onReceive $intent")
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
                logInfo("network, wifi state changed: ${intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)}")
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                intent.getParcelableExtra<NetworkInfo?>(WifiManager.EXTRA_NETWORK_INFO)?.let {
                    logInfo("network, state changed, detailed state is ${it.detailedState}")
                    // Example: connected is false and a CONNECTED broadcast arrives, so connected
                    // becomes true and each listener gets onConnected once; a second CONNECTED
                    // broadcast matches neither branch.
                    if (!NetworkMonitor.connected && it.isConnected) {
                        logInfo("network, connectivity changed: connected [$ssid]")
                        NetworkMonitor.connected = true
                        NetworkMonitor.listeners.forEach { it.onConnected() }
                    }
                    else if (NetworkMonitor.connected && NetworkInfo.State.DISCONNECTED == it.state) {
                        logInfo("network, connectivity changed: disconnected")
                        NetworkMonitor.connected = false
                        NetworkMonitor.listeners.forEach { it.onDisconnected() }
                    }
                }
            }

            /**
             * Dispatch events to registered handlers on connectivity state change
             */
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                // The state comes from ConnectivityManager at this moment; the intent's extras are
                // not read here.
                NetworkMonitor.wifiCallbacks.forEach { it(NetworkMonitor.networkState) }
            }
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent.action) {
                // Without the error extra this is -1, so authError is cleared on each supplicant
                // broadcast that does not report ERROR_AUTHENTICATING.
                val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                val st: Parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE)
                logInfo("network, error=$error, supplicantState=${st as SupplicantState}")
                NetworkMonitor.authError = error == WifiManager.ERROR_AUTHENTICATING
            }
        }
    }

    /**
     * Registers the receiver for the Wi-Fi and connectivity broadcasts; listener, when given, joins
     * the listeners.
     */
    fun start(listener: NetworkListener? = null) {
        listener?.let { listeners += it }
        app.registerReceiver(receiver, IntentFilter().apply {
            listOf(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION,
                ConnectivityManager.CONNECTIVITY_ACTION, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).forEach { addAction(it) }
        })
    }

    /**
     * Joins the network in the background.
     */
    fun connect(ssid: String, password: String) {
        doAsync(task = ConnectTask(ssid, password))
    }
}
