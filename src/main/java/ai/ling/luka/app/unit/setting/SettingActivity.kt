/*
 * Hosts the settings screen: initViews adds a new SettingFragment to the activity and then sets
 * the title bar to the settings title.
 */
package ai.ling.luka.app.unit.setting

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str

class SettingActivity : BaseActivity() {
    private lateinit var fragment: SettingFragment
    override fun initViews() {
        super.initViews()

        addSettingFragment()

        titleBar.titleText = str(R.string.setting_title_setting)
    }

    private fun addSettingFragment() {
        fragment = SettingFragment()
        addFragment(fragment)
    }
}
