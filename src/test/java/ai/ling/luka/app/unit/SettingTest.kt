/*
 * Robolectric tests for the main screen and the settings screens, each run with a complete
 * signed-in account made by Accounts.complete. The main screen test switches the title bar's tabs
 * and checks which tab fragment is visible, then opens notifications and the side menu, checking
 * each menu row's height and the page it opens. Other tests cover the start-up popup, the about
 * entry, a password change that rejects a short password and then logs in with the new one, and
 * logout. Started intents are cleared before each test, so nextIntent sees only what that test
 * started.
 */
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
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.unit.favorite.FavoriteActivity
import ai.ling.luka.app.unit.feedback.FeedbackActivity
import ai.ling.luka.app.unit.notification.NotificationActivity
import ai.ling.luka.app.unit.operation.OperationActivity
import ai.ling.luka.app.unit.operation.opIdKey
import ai.ling.luka.app.unit.setting.SettingActivity
import ai.ling.luka.app.view.dialog.BaseCenterDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar
import android.view.View
import android.widget.ImageView
import ai.ling.repo.FileCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Main screen (tabs, messages, menu, popups), settings, change password, logout. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * The account's phone number, kept so the password test can log in again with the new
     * password.
     */
    private lateinit var phone: String

    @Before
    fun signedIn() {
        // Clearing first removes any account left by an earlier test before a new one is made.
        UserRepository.clearUserData()
        Screens.clearStarted()
        phone = Accounts.complete()
    }

    /** Signed out again, so the next test's application does not start the IM session. */
    @After
    fun signOut() = UserRepository.clearUserData()

    @Test
    fun mainScreenSwitchesTabsAndOpensMessagesAndTheMenusPages() {
        val main = launch(MainActivity::class.java)
        val tabs = main.titleBar as MainTabsTitleBar
        // Index of the tab fragment that is added and not hidden; -1 if none is visible.
        val shown = { main.tabFragments.indexOfFirst { it.isAdded && !it.isHidden } }
        assertEquals(0, shown())
        // Setting checkedTab triggers a fragment transaction, so the looper must idle before
        // shown() reflects it.
        tabs.checkedTab = MainTabsTitleBar.Tab.RIGHT
        Screens.idleUntil()
        assertEquals(2, shown())
        tabs.checkedTab = MainTabsTitleBar.Tab.MIDDLE
        Screens.idleUntil()
        assertEquals(1, shown())
        (tabs.rightIcon.parent as View).performClick()
        assertEquals(NotificationActivity::class.java.name, nextIntent().component!!.className)
        tabs.onLeftClick()
        Screens.idleUntil()
        // Row heights are compared below, after this draw.
        Screens.draw(main)
        for ((title, page) in listOf(R.string.device_manage_title_device_manage_machi to DeviceManageActivity::class.java,
                R.string.story_favorite_title_my_favorite to FavoriteActivity::class.java,
                R.string.feedback_title_feedback to FeedbackActivity::class.java,
                R.string.setting_title_setting to SettingActivity::class.java)) {
            // each row has the height its button needs
            var row = Screens.withText(main, main.getString(title))
            // Walks up from the text view to the row that holds it; if no BaseSettingButton
            // encloses the text, the cast fails at the top of the tree.
            while (row !is BaseSettingButton) row = row.parent as View
            // The row must be exactly as tall as its first child, the button, with no extra space.
            assertEquals(row.getChildAt(0).height, row.height)
            click(main, main.getString(title))
            assertEquals(page.name, nextIntent().component!!.className)
        }
    }

    @Test
    fun mainScreenShowsThePopupWhichOpensItsPage() {
        val main = launch(MainActivity::class.java)
        var popup: BaseCenterDialog? = null
        // The popup appears after the screen starts, so the wait polls for a BaseCenterDialog and
        // keeps it in popup through also.
        Screens.idleUntil { main.fragmentManager.fragments.filterIsInstance<BaseCenterDialog>().firstOrNull()?.also { popup = it } != null }
        // The popup's image is the clickable area that opens the operation page.
        Screens.find(popup!!.dialog.window!!.decorView) { it is ImageView }!!.performClick()
        Screens.idleUntil()
        nextIntent().let { assertEquals(OperationActivity::class.java.name to "op1", it.component!!.className to it.getStringExtra(opIdKey)) }
        // After the click the dialog is either released (null) or no longer showing.
        assertTrue(popup!!.dialog == null || !popup!!.dialog.isShowing)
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
        // A two-character new password is refused with a toast and no request is sent; the form
        // stays open.
        form.newPasswordInput.setText("12")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        assertEquals("密码格式不对", Screens.toastText())
        form.newPasswordInput.setText("xyz789")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        // A valid six-character password lets the form finish once the server has accepted it.
        Screens.idleUntil { modify.isFinishing }
        // Logging in with the new password confirms that the server stored it.
        Accounts.await(UserRepository.login(LoginEntity(phone, "xyz789", "CN")))
    }

    @Test
    fun logoutClearsTheTokenAndOpensTheStartScreen() {
        val setting = launch(SettingActivity::class.java)
        click(setting, setting.getString(R.string.setting_button_logout))
        // Logout asks for confirmation first, so both clicks are needed.
        click(setting, setting.getString(R.string.global_common_confirm))
        assertEquals(StartActivity::class.java.name, nextIntent().component!!.className)
        // The stored token is gone, so the next launch starts signed out.
        assertTrue(FileCache.getDefault().getString("token").isNullOrEmpty())
    }
}
