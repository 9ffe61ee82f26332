package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.manager.AppRouter
import android.app.Activity

/**
 * Hosts QrCodeWifiInfoFragment (own title bar) with the Wi-Fi data, start type and model from the
 * Wi-Fi input screen; BindPresenter polls for the binding.
 */
class QrCodeWifiInfoActivity : BaseTransparentTitleActivity() {

    override fun initViews() {
        super.initViews()
        titleBar.gone()
        val fragment = QrCodeWifiInfoFragment().apply {
            qrData = intent.getStringExtra(InputWifiActivity.wifiInfoKey) ?: ""
            startType = intent.getStringExtra(AppRouter.startTypeKey) ?: AppRouter.typeRegister
            deviceType = intent.getStringExtra(InputWifiActivity.skuDeviceTypeKey) ?: deviceType
        }
        BindPresenter(fragment)
        addFragment(fragment)
    }

    fun onDeviceBound() {
        setResult(Activity.RESULT_OK)
    }
}
