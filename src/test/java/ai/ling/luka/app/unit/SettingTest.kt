package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.fragment
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.next
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.unit.aboutluka.AboutLukaActivity
import ai.ling.luka.app.unit.login.StartActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordFragment
import ai.ling.luka.app.unit.setting.SettingActivity
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar
import ai.ling.repo.FileCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J12 main screen, J43 settings, J7 change password, J8 logout. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private lateinit var phone: String

    @Before
    fun signedIn() {
        UserRepository.clearUserData()
        Screens.clearStarted()
        phone = Accounts.complete()
    }

    /** Signed out again, so the next test's application does not start the IM session. */
    @After
    fun signOut() = UserRepository.clearUserData()

    @Test
    fun mainScreenSwitchesTabsAndOpensSettingsFromTheMenu() {
        val main = launch(MainActivity::class.java)
        val tabs = main.titleBar as MainTabsTitleBar
        assertSame(main.tabFragments[0], fragment(main))
        tabs.checkedTab = MainTabsTitleBar.Tab.RIGHT
        Screens.idleUntil()
        assertSame(main.tabFragments[2], fragment(main))
        tabs.checkedTab = MainTabsTitleBar.Tab.MIDDLE
        Screens.idleUntil()
        assertSame(main.tabFragments[1], fragment(main))
        tabs.onLeftClick()
        Screens.idleUntil()
        Screens.draw(main)
        click(main, main.getString(R.string.setting_title_setting))
        assertEquals(SettingActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun settingsOpenAbout() {
        val setting = launch(SettingActivity::class.java)
        click(setting, setting.getString(R.string.setting_button_about_machi))
        assertEquals(AboutLukaActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun changePasswordRefusesABadLength() {
        val setting = launch(SettingActivity::class.java)
        click(setting, setting.getString(R.string.setting_button_modify_password))
        val modify = next()
        val form = fragment<ModifyPasswordFragment>(modify)
        form.oldPasswordInput.setText("abc123")
        form.newPasswordInput.setText("12")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        assertEquals("密码格式不对", Screens.toastText())
        form.newPasswordInput.setText("xyz789")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        Screens.idleUntil { modify.isFinishing }
        Accounts.await(UserRepository.login2(LoginEntity(phone, "xyz789", "CN")))
    }

    @Test
    fun logoutClearsTheTokenAndOpensTheStartScreen() {
        val setting = launch(SettingActivity::class.java)
        click(setting, setting.getString(R.string.setting_button_logout))
        click(setting, setting.getString(R.string.global_common_confirm))
        assertEquals(StartActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(FileCache.getDefault().getString("token").isNullOrEmpty())
    }
}
