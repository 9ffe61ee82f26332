/*
 * Background job that joins the given Wi-Fi network by passing its SSID and password to
 * WifiRepo.connect.
 */
package ai.ling.lib.skel.repo

import ai.ling.lib.skel.wifi.WifiRepo
import org.jetbrains.anko.AnkoAsyncContext

internal class ConnectTask(private val ssid: String, private val password: String) : (AnkoAsyncContext<NetworkMonitor>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<NetworkMonitor>) {
        WifiRepo.connect(ssid, password)
    }
}
