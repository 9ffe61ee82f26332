/*
 * Drives the IM chat screen against the stub server: a fresh account is registered and bound to a
 * robot, then a text and an emotion are sent, and a message sent while the robot is offline fails
 * and is resent. Progress is read from ImRecordRepo.cachedMsgs as "type:status" strings, not from
 * the views. The main looper is advanced by hand between steps because sends finish
 * asynchronously. setUp initialises the app before each test and tearDown clears cached user data,
 * so the next test starts logged out.
 */
package ai.ling.luka.app.unit.im

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.await
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.ImRecordRepo
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.unit.weichat.EmotionItems
import ai.ling.luka.app.view.ImEmotionView
import ai.ling.luka.app.view.item.im.BaseImItem
import ai.ling.nim.ImManager
import ai.ling.stub.server.StubServer
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.robot.RobotStandIn

@RunWith(RobolectricTestRunner::class)
class ImActivityTest {

    @Before
    fun setUp() = initApp()

    @After
    fun tearDown() = UserRepository.clearUserData()

    /** Runs the main looper (moving the clock by [ms] in steps) until [done]. */
    private fun idleUntil(ms: Long = 100, done: () -> Boolean = { false }) = repeat(40) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            Thread.sleep(20)
        }
    }

    /**
     * For example "chat:success", so a whole conversation can be compared as one list of strings.
     */
    private fun statuses() = ImRecordRepo.cachedMsgs.map { it.type + ":" + it.status }

    @Test
    fun textAndEmotionAreSentListedAndAFailedOneResent() {
        // The last eight digits of the clock make the number unique per run, so the stub server
        // never sees the same account twice.
        val phone = "136" + System.nanoTime().toString().takeLast(8)
        UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).await().assertNoErrors()
        UserRepository.register(RegisterEntity(phone, "secret1", StubServer.lastCaptcha(phone)!!, "CN")).await().assertNoErrors()
        UserRepository.fetchUserData().await().assertNoErrors()
        // The robot is bound before the second fetch, so the user data it returns carries the
        // robot whose accid is used below.
        StubServer.robotReadsQr(UserRepository.user!!.userId, "udid-" + System.nanoTime())
        UserRepository.fetchUserData().await().assertNoErrors()
        // IM may already be logged in from the app's start with cached data, so it logs in only
        // when there is no login info.
        if (ImManager.getInstance().loginInfo == null) PbrApplication.loginIm(UserRepository.getUserData()!!.netease)

        val controller = Robolectric.buildActivity(ImActivity::class.java).setup()
        val layout = controller.get().softInputLayout
        layout.editText.setText("hello")
        // Presses the keyboard's send action, the same path a user takes.
        layout.editText.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idleUntil { statuses() == listOf("chat:success") }
        layout.showPanel()
        (layout.emotionView.getChildAt(0) as ImEmotionView).onEmotionClick(EmotionItems().items["im_eat"]!!)
        idleUntil { statuses().size == 2 && statuses()[1] == "emotion:success" }
        assertEquals(listOf("chat:success", "emotion:success"), statuses())
        // Two rows in the list, and the emotion panel hidden again once an emotion has been
        // picked.
        assertEquals(2 to View.GONE, layout.chatList.adapter!!.itemCount to layout.emotionView.visibility)

        // the robot is off: no receipt comes, the message fails; tapping its resend button sends it again
        val robot = UserRepository.robot!!.accid
        RobotStandIn.offline += robot
        layout.editText.setText("still there?")
        layout.editText.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Long clock steps let the unanswered message reach its failed state within the 40 rounds.
        idleUntil(11_000) { statuses().getOrNull(2) == "chat:failure" }
        assertEquals("chat:failure", statuses()[2])
        // Back online before the resend, or the resend would fail as well.
        RobotStandIn.offline -= robot
        val item = layout.chatList.findViewHolderForAdapterPosition(2)!!.itemView as BaseImItem
        (BaseImItem::class.java.getDeclaredField("ivReSendBtn").apply { isAccessible = true }.get(item) as View).performClick()
        idleUntil { statuses()[2] == "chat:success" }
        assertEquals(listOf("chat:success", "emotion:success", "chat:success"), statuses())
        controller.pause().stop().destroy()
    }
}
