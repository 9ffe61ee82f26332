package ai.ling.lib.skel.wifi

import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.extension.logInfo
import android.net.wifi.WifiConfiguration
import org.jetbrains.anko.wifiManager

/**
 * Joins Wi-Fi networks through the system's WifiManager.
 */
object WifiRepo {

    /**
     * Adds the network (WPA with password, open when the password is empty) and switches to it;
     * false when the system refuses either step.
     */
    fun connect(ssid: String, password: String): Boolean {
        val config = WifiConfiguration().apply {
            SSID = "\"$ssid\""
            if (password.isEmpty()) {
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            } else {
                preSharedKey = "\"$password\""
            }
        }
        val manager = app.wifiManager
        manager.isWifiEnabled = true
        val networkId = manager.addNetwork(config)
        val connected = networkId != -1 && manager.enableNetwork(networkId, true)
        logInfo("wifi, connect to $ssid: $connected")
        return connected
    }
}
