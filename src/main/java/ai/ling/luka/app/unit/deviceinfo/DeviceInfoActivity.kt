/*
 * Hosts one DeviceInfoFragment under a title bar whose text is set in initViews, after the
 * fragment is added; the added fragment is kept in the fragment field.
 */
package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getStringFromContext

class DeviceInfoActivity : BaseActivity() {

    private lateinit var fragment: DeviceInfoFragment

    override fun initViews() {
        super.initViews()
        addFragment()
        titleBar.titleText = getStringFromContext(R.string.device_info_title_device_info_machi)
    }

    private fun addFragment() {
        addFragment(DeviceInfoFragment().also { fragment = it })
    }
}
