/*
 * Drives the chat screen end to end under Robolectric. Each test logs a fresh user into the app
 * and IM through UserRepository against StubServer, then opens WeichatActivity. It acts on the
 * bottom input bar, on list rows or on incoming IM traffic, and checks the list through a compact
 * summary of row class names and states. Every opened controller is tracked so tearDown can
 * destroy it and clear user data, which keeps tests independent. Time moves only through idle,
 * which advances the paused main looper in slices and gives background threads real time to post
 * their results.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.await
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.model.AudioChatModel
import ai.ling.luka.app.unit.weichat.model.BaseModel
import ai.ling.luka.app.unit.weichat.model.OtherAudioChatModel
import ai.ling.luka.app.view.WeiChatBottom
import ai.ling.nim.ImManager
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.time.Duration
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class WeichatActivityTest {

    @Before
    fun setUp() {
        initApp()
        // Record-audio and storage permissions are granted before any test runs, so the
        // hold-to-talk and voice-file paths the tests drive are not stopped at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Holds every controller that open creates, for tearDown. A test that destroys a controller
     * itself clears this list so the controller is not destroyed twice.
     */
    private val opened = mutableListOf<ActivityController<WeichatActivity>>()

    @After
    fun tearDown() {
        // Pause, stop and destroy follow the lifecycle order. Clearing user data afterwards means
        // the next test's logIn starts from no user.
        opened.forEach { it.pause().stop().destroy() }
        UserRepository.clearUserData()
    }

    /**
     * Splits ms into 20 looper steps of ms / 20 + 10 ms each. So idle(2000) advances 20 × 110 =
     * 2200 ms and idle() advances 20 × 10 = 200 ms. The 5 ms real sleep after each step gives
     * worker threads time to post to the looper before the next step runs their messages.
     */
    private fun idle(ms: Long = 0) = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 20 + 10))
        Thread.sleep(5)
    }

    /** A fresh user logged in (app and IM), with a robot bound when asked. */
    private fun logIn(withRobot: Boolean): String {
        // "137" plus the last 8 digits of nanoTime makes an 11-digit number that differs between
        // calls, so each test registers a new user.
        val phone = "137" + System.nanoTime().toString().takeLast(8)
        UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).await().assertNoErrors()
        // The captcha is read back from StubServer for the same phone; the !! fails the test if
        // none was recorded.
        UserRepository.register(RegisterEntity(phone, "secret1", StubServer.lastCaptcha(phone)!!, "CN")).await().assertNoErrors()
        UserRepository.fetchUserData().await().assertNoErrors()
        if (withRobot) bindRobot()
        // IM login happens only when ImManager has no login info yet, so a session left by an
        // earlier test is reused.
        if (ImManager.getInstance().loginInfo == null) PbrApplication.loginIm(UserRepository.getUserData()!!.netease)
        return phone
    }

    private fun bindRobot() {
        // StubServer plays a robot scanning this user's QR under a unique udid. Fetching the user
        // data again afterwards is what makes the binding visible to UserRepository.
        StubServer.robotReadsQr(UserRepository.user!!.userId, "udid-" + System.nanoTime())
        UserRepository.fetchUserData().await().assertNoErrors()
    }

    /**
     * setup() runs create, start and resume. idle(2100) then advances 20 × 115 = 2300 ms before
     * the controller is returned.
     */
    private fun open() = Robolectric.buildActivity(WeichatActivity::class.java).setup().also { opened += it; idle(2100) }

    /**
     * Depth-first search. A matching view returns itself; otherwise the first match among its
     * children in order is returned, or null when the subtree has none.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /**
     * Reads the items of the first RecyclerView found. Every item is cast to BaseModel, so any
     * other item type throws.
     */
    private fun WeichatActivity.rows(): List<BaseModel> =
        (window.decorView.find(RecyclerView::class.java)!!.adapter as MultiTypeAdapter).items.map { it as BaseModel }

    /**
     * Produces the class simple name, plus ":" and the value of a field named state if the row's
     * own class declares one (declaredFields skips superclass fields). Examples:
     * "TextChatModel:SUCCESS", or plain "TimeText".
     */
    private fun WeichatActivity.summary() = rows().map { row ->
        row.javaClass.simpleName + (row.javaClass.declaredFields.find { it.name == "state" }
            ?.let { it.isAccessible = true; ":" + it.get(row) } ?: "")
    }

    /**
     * Switches the bar to edit mode, fills centerEdit and presses rightImg as the send button.
     */
    private fun WeiChatBottom.send(text: String) {
        showEditMode()
        centerEdit.setText(text)
        rightImg.performClick()
    }

    @Test
    fun textVoiceAndEmotionAreSentToTheRobotAndKeptInHistory() {
        logIn(withRobot = true)
        val controller = open()
        val activity = controller.get()
        val bottom = activity.window.decorView.find(WeiChatBottom::class.java)!!
        bottom.send("hello")
        idle()
        // the text's long-press menu copies it
        val list = activity.window.decorView.find(RecyclerView::class.java)!!
        // A long press on row 1's content opens a popup. Child 1 of the latest popup window's
        // content is pressed as the copy entry.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.content).performLongClick()
        ((shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).getChildAt(1)).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text)
        bottom.emotionView.onEmotionClick(EmotionItems().items["im_eat"]!!)
        idle()
        // hold to talk for two seconds
        bottom.onStart()
        // The hold lasts 2200 ms of looper time between onStart and onEnd.
        idle(2000)
        bottom.onEnd(true)
        idle()
        // Kept so the same list can be compared after the screen is reopened.
        val sent = listOf("TimeText", "TextChatModel:SUCCESS", "EmotionChatModel:SUCCESS", "AudioChatModel:SUCCESS")
        assertEquals(sent, activity.summary())

        // a press released at once is too short: nothing is sent
        bottom.onStart()
        // onEnd directly after onStart, with no idle between them, means zero looper time held.
        bottom.onEnd(true)
        idle(1000)
        assertEquals(4, activity.rows().size)
        // a hold the system cancels (a call comes in) is not sent either
        bottom.centerButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle(2000)
        bottom.centerButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5f, 5f, 0))
        idle(1000)
        assertEquals(4, activity.rows().size)

        // The controller is destroyed by hand and the list cleared so tearDown does not destroy it
        // again. The reopened screen must show the same rows, rebuilt from history.
        controller.pause().stop().destroy()
        opened.clear()
        val reopened = open()
        assertEquals(sent, reopened.get().summary())

        // a week after the last clean-up, leaving the chat deletes the voice files and the history
        val voice = File((reopened.get().rows()[3] as AudioChatModel).path).apply { writeBytes(ByteArray(8)) }
        // 8 × 86,400,000 ms puts the stored clean-up time eight days back, past the one-week mark.
        FileCache.getDefault().putString("key_clear_time" + UserRepository.user!!.userId, "" + (System.currentTimeMillis() - 8 * 86_400_000L))
        reopened.pause().stop().destroy()
        opened.clear()
        idle()
        // After the destroy, the file must be gone and a freshly opened screen must have no rows
        // at all, not even TimeText.
        assertEquals(false to emptyList<String>(), voice.exists() to open().get().summary())
    }

    @Test
    fun failedTextShowsTheOfflineTipAndIsResentOnTap() {
        logIn(withRobot = false)
        // No robot is bound here, so sending has no target.
        val activity = open().get()
        activity.window.decorView.find(WeiChatBottom::class.java)!!.send("are you there")
        // no robot to send to: the retries fail, and no status reply comes within 5 s
        idle(5000)
        // idle(5000) advances 20 × 260 = 5200 ms, past the 5 s wait. A DeviceStateTipModel row is
        // expected between the time row and the failed text.
        assertEquals(listOf("TimeText", "DeviceStateTipModel", "TextChatModel:FAIL"), activity.summary())

        // A robot is bound before the retry, so the resend has a target and must succeed.
        bindRobot()
        val list = activity.window.decorView.find(RecyclerView::class.java)!!
        // Tapping the failure marker on row 2 resends the message in place; the row's state flips
        // to SUCCESS.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.chat_sending_fail).performClick()
        idle()
        assertEquals("TextChatModel:SUCCESS", activity.summary()[2])
    }

    @Test
    fun incomingTextEmotionAndVoiceAreListedAndTheVoicePlays() {
        logIn(withRobot = true)
        val activity = open().get()
        val robot = UserRepository.robot!!.accid
        val voice = File(activity.cacheDir, "in.aac").apply { writeBytes(ByteArray(10)) }
        // Tells ShadowMediaPlayer the file at this path lasts 3000 ms, so the player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        NIMClient.deliverMessage(robot, MessageBuilder.createTextMessage(robot, SessionTypeEnum.P2P, "hi"))
        idle()
        NIMClient.deliverNotification(robot, """{"type":"emotion","value":{"message":"im_eat"}}""")
        idle()
        NIMClient.deliverMessage(robot, MessageBuilder.createAudioMessage(robot, SessionTypeEnum.P2P, voice, 3000))
        idle()
        assertEquals(listOf("TimeText", "OtherTextChatModel", "OtherEmotionChatModel", "OtherAudioChatModel"),
            activity.summary())
        val audio = activity.rows()[3] as OtherAudioChatModel
        // The 3000 ms given to the audio message shows up as a duration of 3, in seconds.
        assertEquals(3, audio.audioDuration)

        val list = activity.window.decorView.find(RecyclerView::class.java)!!
        // Tapping the content starts playback at once, and both the manager and the row must
        // report playing.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.content).performClick()
        assertEquals(true to true, ChatAudioManager.isPlaying() to audio.playing)
        // idle(3500) advances 20 × 185 = 3700 ms, past the 3000 ms length, so playback has ended.
        idle(3500)
        assertEquals(false, audio.playing)
    }
}
