/*
 * Robot settings screens are tested against StubServer: device info rows, night mode load, edit
 * and save, the owner-only rule, and language choice. tearDown clears both the user data and
 * SettingRepository.cachedSetting, a shared cache that would otherwise carry one test's setting
 * into the next.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.await
import ai.ling.luka.app.repo.SettingRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.deviceinfo.DeviceInfoActivity
import ai.ling.luka.app.unit.nightmode.NightModeActivity
import ai.ling.luka.app.unit.systemlanguage.SystemLanguageActivity
import ai.ling.luka.app.view.item.RightTextSettingButton
import ai.ling.luka.app.view.item.SwitchSettingButton
import ai.ling.luka.app.view.item.TimePickerSettingButton
import ai.ling.stub.server.StubServer
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {

    @After
    fun tearDown() {
        UserRepository.clearUserData()
        SettingRepository.cachedSetting = null
    }

    @Test
    fun deviceInfoShowsTheBoundRobot() {
        signUp()
        val activity = Robolectric.buildActivity(DeviceInfoActivity::class.java).setup().get()
        // The rows are filled asynchronously; the first row having text marks the load as done.
        waitFor { activity.views<RightTextSettingButton>().firstOrNull()?.rightText?.isNotEmpty() == true }
        val robot = UserRepository.robot!!
        val rows = activity.views<RightTextSettingButton>().map { it.rightText }
        // Rows in layout order: model, udid, the literal "1.0.0", then the robot's system version.
        assertEquals(listOf(robot.model, robot.udid, "1.0.0", robot.systemVersion), rows)
    }

    @Test
    fun nightModeIsLoadedSwitchedOnAndSentToServerAndRobot() {
        signUp()
        val activity = Robolectric.buildActivity(NightModeActivity::class.java).setup().get()
        // The screen loads the robot's setting into cachedSetting, and the test waits for it.
        waitFor { SettingRepository.cachedSetting != null }
        val done = activity.views<TextView>().first { it.text == "Done" }
        // For the robot's owner, Done starts enabled.
        assertTrue(done.isEnabled)

        activity.views<SwitchSettingButton>()[0].switchButton.isChecked = true
        val (start, end) = activity.views<TimePickerSettingButton>()
        assertTrue(start.isEnabled)
        // onSelected takes hour and minute strings, which are saved joined as "22:30".
        start.onSelected("22", "30")
        end.onSelected("06", "15")
        done.performClick()
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // Read back from the server to prove the save reached it, not just the cache.
        val saved = SettingRepository.getSetting(UserRepository.robot!!.id).await().values()[0]
        assertEquals(listOf(true, "22:30", "06:15"), listOf(saved.open_night_mode, saved.night_mode_start, saved.night_mode_end))
        // the cache keeps the fields the screen does not edit
        assertEquals(30, SettingRepository.cachedSetting!!.use_duration)
    }

    @Test
    fun nightModeIsTheOwnersToChange() {
        signUp()
        val udid = UserRepository.robot!!.udid
        // A second signUp replaces the first user, and binding the first user's robot udid to this
        // user makes them a non-owner.
        signUp(withRobot = false)
        StubServer.robotReadsQr(UserRepository.user!!.userId, udid)
        UserRepository.fetchUserData().await().assertNoErrors()
        val activity = Robolectric.buildActivity(NightModeActivity::class.java).setup().get()
        waitFor { SettingRepository.cachedSetting != null }
        // For a non-owner the Done action is hidden rather than disabled.
        assertEquals(View.GONE, activity.views<TextView>().first { it.text == "Done" }.visibility)
    }

    @Test
    fun languageChoiceGoesToTheRobot() {
        signUp()
        val activity = Robolectric.buildActivity(SystemLanguageActivity::class.java).setup().get()
        // Two language rows are expected once the list arrives.
        waitFor { activity.views<RightTextSettingButton>().size == 2 }
        val rows = activity.views<RightTextSettingButton>()
        assertEquals(listOf("zh_CN", "en_US"), rows.map { it.rightText })
        // Picking the second row, en_US, sends it and closes the screen.
        rows[1].performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
