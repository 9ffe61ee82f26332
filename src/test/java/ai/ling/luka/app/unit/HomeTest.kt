/*
 * The home tab is tested in two cases. In the first, robot notifications move the robot figure,
 * touches hit its head region, the capture guide is shown once, and the three buttons open the
 * shelf, chat and capture screens. In the second, with no robot, a bind prompt replaces the
 * buttons. Notifications are faked by wrapping a robot message as one chunk and delivering it
 * through NIMClient. Before each test, started activities are cleared; after it, the user is
 * signed out and the guide marks kept in FileCache are removed.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.bookcapture.CaptureListActivity
import ai.ling.luka.app.unit.bookshelf.BookShelfActivity
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.home.HomeFragment
import ai.ling.luka.app.unit.im.ImActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.view.HomeButtonView
import ai.ling.luka.app.view.LukaView
import ai.ling.nim.ImManager
import ai.ling.repo.FileCache
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import com.netease.nimlib.sdk.NIMClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home tab. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun fresh() = Screens.clearStarted()

    /** Signed out, and the guide and button marks this test sets (kept on disk) taken back. */
    @After
    fun signOut() {
        UserRepository.clearUserData()
        // These marks live in FileCache and would survive into later tests.
        listOf("is_first_use_book_capture", "is_book_shelf_clicked").forEach { FileCache.getDefault().remove(it) }
    }

    private inline fun <reified T : View> views(activity: Activity): List<T> {
        val found = mutableListOf<T>()
        // The callback records each view of type T and answers false every time.
        Screens.find(activity.window.decorView) { if (it is T) found += it; false }
        return found
    }

    /** The main screen with its home tab chosen. */
    private fun home(): MainActivity {
        val main = launch(MainActivity::class.java)
        // The tab label depends on the theme: the home label for the default theme, otherwise the
        // luka label.
        val tab = if (PbrApplication.isDefaultTheme()) R.string.app_home_tab_home else R.string.app_home_tab_luka
        (Screens.withText(main, main.getString(tab)) as RadioButton).performClick()
        idleUntil()
        return main
    }

    private fun fromRobot(type: String, value: String) {
        // The robot's message: a nanoTime-based id keeps it unique, and from_id is the robot's
        // accid.
        val whole = """{"id":"n${System.nanoTime()}","from_id":"${UserRepository.robot!!.accid}","type":"$type","resp_to_id":"","version":1,"value":$value}"""
        // The message goes inside a single chunk (total 1, index 0) as a JSON-escaped string,
        // delivered as a notification from the robot's account.
        NIMClient.deliverNotification(UserRepository.robot!!.accid,
            """{"id":"c${System.nanoTime()}","total":1,"index":0,"chunk":${ImManager.gson.toJson(whole)}}""")
        idleUntil()
    }

    /**
     * Sends only ACTION_DOWN; onTouchEvent's return tells whether the figure took the touch.
     */
    private fun touch(view: View, x: Int, y: Int) = view.onTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))

    @Test
    fun robotFigureFollowsTheRobotAndTheButtonsOpenShelfAndChat() {
        Accounts.complete()
        val main = home()

        // the robot tells its state changes: reading, then night mode
        val figure = views<LukaView>(main).single()
        fromRobot("robot_status", """{"new_status":"BOOK","data":""}""")
        // A BOOK status moves the figure to the BOOK scope.
        assertEquals(LukaView.Scope.BOOK, figure.curScope)
        fromRobot("night_mode", """{"is_status_on":true}""")
        // Night mode on sends the figure back to IDLE and shows the night mode view.
        assertEquals(LukaView.Scope.IDLE, figure.curScope)
        assertEquals(View.VISIBLE, main.fragmentManager.fragments.filterIsInstance<HomeFragment>().single().nightModeView.visibility)

        // the robot's head is a touch region; the sky above it is not
        val density = main.resources.displayMetrics.density
        // Points are in dp times density: (185, 60) dp falls on the head, (20, 20) dp does not.
        assertTrue(touch(figure, (185 * density).toInt(), (60 * density).toInt()))
        assertFalse(touch(figure, (20 * density).toInt(), (20 * density).toInt()))

        // the capture guide pops up once; dismissing it marks it seen
        idleUntil { shadowOf(Screens.app).latestPopupWindow?.isShowing == true }
        // Dismissing the guide records it as seen, so it is not needed again.
        shadowOf(Screens.app).latestPopupWindow.dismiss()
        assertFalse(UserRepository.needsBookCaptureGuide())

        // The three buttons in layout order; their parents take the taps.
        val (shelf, chat, capture) = views<HomeButtonView>(main)
        (shelf.parent as View).performClick()
        assertEquals(BookShelfActivity::class.java.name, nextIntent().component!!.className)
        (chat.parent as View).performClick()
        assertEquals(ImActivity::class.java.name, nextIntent().component!!.className)
        (capture.parent as View).performClick()
        assertEquals(CaptureListActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun withoutRobotTheBindPromptReplacesTheButtons() {
        Accounts.register()
        Accounts.editProfile()
        val main = home()
        // With no robot, none of the home buttons are shown.
        assertTrue(views<HomeButtonView>(main).none { it.isShown })
        Screens.click(main, main.getString(R.string.home_button_bind_robot))
        assertEquals(ChooseSkuModelActivity::class.java.name, nextIntent().component!!.className)
        // No popup either: the capture guide is not offered without a robot.
        assertNull(shadowOf(Screens.app).latestPopupWindow)
    }
}
