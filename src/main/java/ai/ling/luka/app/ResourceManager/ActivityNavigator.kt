/*
 * Starts the network-setup screens from any context and passes each screen its parameters as
 * intent extras. navigateTo picks the first screen: the Wi-Fi input screen when a SKU is already
 * known, otherwise the SKU chooser. The start type travels in every intent so later screens can
 * read it.
 */
package ai.ling.luka.app.ResourceManager

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.confignetwork.InputWifiActivity
import ai.ling.luka.app.unit.confignetwork.QrCodeWifiInfoActivity
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

object ActivityNavigator {

    private val context: Application by lazy { PbrApplication.instance }

    /**
     * A null sku sends the user to pick a model first. A non-null sku, even an empty one, skips
     * straight to Wi-Fi input.
     */
    fun navigateTo(context: Context, sku: String? = null, startType: String? = null) {
        if (sku != null) {
            startInputWifiActivity(context, sku, startType)
        } else {
            startChooseSkuActivity(context, startType)
        }
    }

    private fun startChooseSkuActivity(context: Context, startType: String?) {
        Intent(context, ChooseSkuModelActivity::class.java).apply {
            // Assigning flags replaces any earlier flags. NEW_TASK lets a non-Activity context,
            // such as the application, start the screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(AppRouter.startTypeKey, startType)
        }.also { context.startActivity(it) }
    }

    private fun startInputWifiActivity(context: Context, sku: String, startType: String?) {
        Intent(context, InputWifiActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(AppRouter.startTypeKey, startType)
            // Passed as false here, so InputWifiActivity receives an explicit value for this key
            // when it is opened from this path.
            putExtra(InputWifiActivity.clearStackKey, false)
            putExtra(InputWifiActivity.skuDeviceTypeKey, sku)
        }.also { context.startActivity(it) }
    }

    /**
     * Reuses InputWifiActivity's keys for the Wi-Fi text and SKU, so the QR screen must read them
     * with those same keys. Unlike the other starters, startType is non-null here.
     */
    fun startQrCodeWifiInfoActivity(activity: Context, sku: String, wifiInformation: String, startType: String) {
        Intent(activity, QrCodeWifiInfoActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(InputWifiActivity.wifiInfoKey, wifiInformation)
            putExtra(AppRouter.startTypeKey, startType)
            putExtra(InputWifiActivity.skuDeviceTypeKey, sku)
        }.also { activity.startActivity(it) }
    }

    fun finishActivity(activity: Activity) {
        activity.finish()
    }
}
