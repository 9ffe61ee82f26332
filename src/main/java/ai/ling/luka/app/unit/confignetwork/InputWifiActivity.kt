/*
 * Hosts the Wi-Fi input fragment used during network configuration. initViews reads the origin
 * page and the clear-stack flag from the intent, then hands display of the fragment to
 * ConfigNetworkPermissions, which also receives the permission results. showPermissionDialog
 * offers either the app's system settings or going on without the permission. Every exit,
 * including the back button and the settings path, goes through finishToMain. That method
 * relaunches MainActivity as a fresh task only for the registration flow.
 */
package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.unit.main.MainActivity
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat

class InputWifiActivity : BaseTransparentTitleActivity() {
    /**
     * Starts as the normal type and is replaced only by a non-empty start-type extra.
     */
    private var originPage: String = AppRouter.instance.typeNormal

    override fun initViews() {
        super.initViews()
        val bundle = intent.getStringExtra(AppRouter.instance.startTypeKey)
        if (!bundle.isNullOrEmpty()) {
            originPage = bundle
        }
        // If the extra is missing, this defaults to true; returnToMain lives in the companion, so
        // the last activity to run initViews sets it for every instance.
        returnToMain = intent.getBooleanExtra(clearStackKey, true)
        ConfigNetworkPermissions.showInputFragmentWithPermissionCheck(this)
    }

    fun showInputFragment() {
        val inputFragment = InputWifiFragment()
        inputFragment.apply {
            // This is null when the caller passed no SKU extra.
            val skuDeviceType = intent.getStringExtra(skuDeviceTypeKey)
            setSkuDeviceType(skuDeviceType)
            setOriginPage(this@InputWifiActivity.originPage)
            // The location grant is read once, here, when the fragment is built.
            setLocationPermissionGranted(ContextCompat.checkSelfPermission(this@InputWifiActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        }
        addFragment(inputFragment)
    }

    override fun onBackPressed() {
        finishToMain()
    }

    fun finishToMain() {
        // For example, if the screen was opened from registration with returnToMain true,
        // MainActivity starts with NEW_TASK and CLEAR_TASK, wiping the back stack; any other case
        // just finishes back to the previous screen.
        if (returnToMain && originPage == AppRouter.instance.typeRegister) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right)
        }
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results so ConfigNetworkPermissions can run its granted or denied handling.
        ConfigNetworkPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    companion object {
        var clearStackKey: String = "clear_stack"
        var wifiInfoKey: String = "wifi_info"
        var returnToMain: Boolean = true
        var skuDeviceTypeKey: String = "key_sku_device_type"
    }

    fun retryShowFragment() {
        showInputFragment()
    }

    fun showPermissionDialog() {
        // 提示信息
        val dialogInfo = str(R.string.input_wifi_info_dialog_content)
        // 确认按钮文本
        val confirmBtn = str(R.string.input_wifi_info_dialog_btn_confirm)
        val cancelBtn = str(R.string.input_wifi_info_dialog_btn_cancel)
        // Confirm opens this app's details page in system settings and then leaves via
        // finishToMain; cancel shows the input fragment anyway, without the permission.
        this@InputWifiActivity.showConfirmDialog(dialogInfo, confirmText = confirmBtn, showCancel = true, confirmCallback = {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:" + this@InputWifiActivity.applicationInfo.packageName)
            intent.data = uri
            startActivity(intent)
            finishToMain()
        }, cancelText = cancelBtn, cancelCallback = {
            showInputFragment()
        })
    }
}
