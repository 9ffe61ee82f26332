/*
 * Collects a Wi-Fi name and password and packs them, with the user's id, into JSON for a QR-code
 * screen. The host sets the SKU type, the origin page and whether location permission was granted
 * before initViews runs. The permission flag decides whether the current network's name is filled
 * in. Tapping next checks the name and opens the QR screen through ActivityNavigator.
 */
package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.QrEntity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.repo.util.JsonUtils
import android.content.Context
import android.net.wifi.WifiManager
import android.text.InputType
import android.util.Base64
import android.widget.EditText
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

/**
 * Wi-Fi name and password for the robot. They go into the QR code with the user's encoded id, by
 * which the robot binds itself to this user.
 */
class InputWifiFragment : BaseFragment() {

    private lateinit var ssidText: EditText
    private lateinit var passwordText: EditText
    /**
     * A null value is passed on as an empty string.
     */
    private var skuDeviceType: String? = null
    private var originPage: String = AppRouter.typeNormal
    /**
     * Defaults to false, so the name field starts empty unless the host reports the grant.
     */
    private var locationPermissionGranted = false

    fun setSkuDeviceType(sku: String?) {
        skuDeviceType = sku
    }

    fun setOriginPage(page: String) {
        originPage = page
    }

    fun setLocationPermissionGranted(granted: Boolean) {
        locationPermissionGranted = granted
    }

    init {
        viewGenerator = {
            verticalLayout {
                padding = dip(24)
                topPadding = dip(80)
                ssidText = editText {
                    hint = str(R.string.input_wifi_hint_ssid)
                    setSingleLine()
                }.lparams(width = matchParent)
                passwordText = editText {
                    hint = str(R.string.input_wifi_hint_password)
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    setSingleLine()
                }.lparams(width = matchParent)
                button(str(R.string.global_common_next_step)) {
                    onClick { showQrCode() }
                }.lparams(width = matchParent) {
                    topMargin = dip(24)
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // The current network's name can be read only with the location permission.
        if (locationPermissionGranted) {
            val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            wifi?.connectionInfo?.ssid?.trim('"')?.takeUnless { it.isEmpty() || it == WifiManager.UNKNOWN_SSID }
                    ?.let { ssidText.setText(it) }
        }
    }

    private fun showQrCode() {
        val ssid = ssidText.text.toString()
        // Only the name is required; an empty password is accepted.
        if (ssid.isBlank()) {
            ToastHelper.show(str(R.string.input_wifi_hint_ssid))
            return
        }
        val userId = UserRepository.user?.userId ?: ""
        // Name and password travel as one newline-joined string, such as "Home\nsecret", and the
        // user id is Base64-encoded without line breaks.
        val qrData = JsonUtils.gson.toJson(QrEntity("$ssid\n${passwordText.text}",
                Base64.encodeToString(userId.toByteArray(), Base64.NO_WRAP), 1))
        ActivityNavigator.startQrCodeWifiInfoActivity(activity, skuDeviceType ?: "", qrData, originPage)
    }
}
