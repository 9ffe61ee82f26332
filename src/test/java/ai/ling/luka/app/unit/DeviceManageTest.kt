/*
 * Device-management screens are tested with a user who has a bound robot: the upgrade badge and
 * the unbind path back to model choice, then the upgrade screen's version check, its upgrade
 * command and its refusal of back. Each test signs up through signUp(), and tearDown clears the
 * user data.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.unit.deviceupgrade.DeviceUpgradeActivity
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.item.MsgCountHintSettingButton
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceManageTest {

    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun upgradeBadgeThenUnbindLeadsBackToTheModelChoice() {
        signUp()
        val controller = Robolectric.buildActivity(DeviceManageActivity::class.java).setup()
        val activity = controller.get()
        // The upgrade row is the only MsgCountHintSettingButton, and its right view is the badge.
        val upgrade = activity.views<MsgCountHintSettingButton>().single()
        val badge = upgrade.rightView as TextView
        // The badge is filled from a server reply, so the test waits for it; one pending upgrade
        // is expected.
        waitFor { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text)
        upgrade.performClick()
        // Started for a result, because the manage screen reads the upgrade screen's answer back.
        assertEquals(DeviceUpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // answers still arrive after a pause (as after visiting another screen)
        controller.pause().resume()
        // Only one button reads "Unbind"; the confirm dialog is called directly rather than by
        // tapping its views.
        activity.views<Button>().single { it.text == "Unbind" }.performClick()
        idle()
        activity.fragmentManager.fragments.filterIsInstance<CenterCommonDialog>().single().onConfirmClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Waits for both the robot to leave the repository and the next screen to be started,
        // since the two can arrive in either order.
        waitFor { UserRepository.hasNoRobots() && app.peekNextStartedActivity() != null }
        assertTrue(UserRepository.hasNoRobots())
        assertEquals(ChooseSkuModelActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun upgradeCommandGoesToTheRobotWhenANewerVersionExists() {
        signUp()
        val activity = Robolectric.buildActivity(DeviceUpgradeActivity::class.java).setup().get()
        val button = activity.views<BaseSettingButton>().single()
        waitFor { button.title.isNotEmpty() }
        assertEquals("Upgrade to v1.2.0", button.title)
        // A newer version makes the screen set result code requestCodeSecond with newPackageKey
        // true, before anything is tapped.
        assertEquals(DeviceManageActivity.requestCodeSecond, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(DeviceManageActivity.newPackageKey, false))

        button.performClick()
        idle()
        // After the tap the left icon shows as progress and the title changes to the upgrading
        // text.
        assertEquals(View.VISIBLE, button.ivLeftIcon.visibility)
        assertEquals("Upgrading…", button.title)
        // back is refused while upgrading
        activity.onBackPressed()
        // Back is ignored while the upgrade runs, so the activity does not finish.
        assertTrue(!activity.isFinishing)
    }
}
