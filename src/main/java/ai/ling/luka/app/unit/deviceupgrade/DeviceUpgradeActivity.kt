/*
 * Shows the device upgrade screen. It reads a DeviceVersionEntity from the intent and hands it to
 * a DeviceUpgradeFragment. While open, the screen stays on and back navigation is refused. On
 * destroy it calls the application's cleanUp.
 */
package ai.ling.luka.app.unit.deviceupgrade

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.DeviceVersionEntity

class DeviceUpgradeActivity : BaseActivity() {

    companion object {
        val keyDeviceVersion = "key_device_version"
    }

    private lateinit var fragment: DeviceUpgradeFragment
    private var deviceVersion: DeviceVersionEntity? = null

    override fun initViews() {
        super.initViews()
        setKeepScreenOn(true)
        // The safe cast yields null when the extra is missing or of another type, and the fragment
        // then receives null.
        deviceVersion = intent.getSerializableExtra(keyDeviceVersion) as? DeviceVersionEntity
        addFragment()
        titleBar.titleText = str(R.string.device_upgrade_title_device_upgrade)
    }

    private fun addFragment() {
        fragment = DeviceUpgradeFragment()
        // The version is set before the fragment is added, so it is present when the fragment is
        // attached.
        fragment.deviceVersion = deviceVersion
        addFragment(fragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        PbrApplication.instance().cleanUp()
    }

    override fun canGoBack(): Boolean {
        return false
    }
}
