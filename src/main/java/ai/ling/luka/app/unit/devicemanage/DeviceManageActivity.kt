/*
 * Hosts the device management screen. It adds a DeviceManageFragment, sets a title that depends on
 * PbrApplication.isMachi(), and reacts to login and user-data events raised while the screen is
 * open.
 */
package ai.ling.luka.app.unit.devicemanage

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.constant.LoginRequiredEvent
import ai.ling.luka.app.constant.UserDataOutdatedEvent
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.UserRepository

class DeviceManageActivity : BaseActivity() {

    companion object {
        val newPackageKey = "keyIsNewPackage"
        val requestCodeFirst = 100
        val requestCodeSecond = 101
    }

    /**
     * Set only in addFragment, so it is read only after initViews has run.
     */
    private lateinit var fragment: DeviceManageFragment

    init {
        // A LoginRequiredEvent rebuilds the screen. A UserDataOutdatedEvent only triggers a user
        // data refresh, whose values are ignored.
        setEventHandler {
            when(it) {
                is LoginRequiredEvent -> {
                    refreshActivity()
                }
                is UserDataOutdatedEvent -> {
                    UserRepository.instance.refreshUserData()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        addFragment()
        // Both branches use the same title bar, and only the string resource differs between the
        // two app variants.
        if(PbrApplication.isMachi()){
            titleBar.titleText = str(R.string.device_manage_title_device_manage_machi)
        }else{
            titleBar.titleText = str(R.string.device_manage_title_device_manage)
        }
    }


    /**
     * Android's recreate() rebuilds this Activity instance instead of only updating views, so a
     * login change shows a fresh screen.
     */
    private fun refreshActivity() = recreate()

    private fun addFragment(){
        // A new fragment is built on every call, so a recreated Activity never reuses the old
        // instance.
        fragment = DeviceManageFragment()
        addFragment(fragment)
    }
}
