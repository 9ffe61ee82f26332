/*
 * Tests ImManager's robot messaging over the NIM client: replies matched by id, the reply timeout,
 * reporting of failed sends, and the joining and splitting of chunks. One login is shared by all
 * tests because the manager is a singleton. Each test re-installs its receive listener so incoming
 * messages land in that test's list. Sends report through a callback; Result turns it into a latch
 * that the test waits on.
 */
package ai.ling.nim

import ai.ling.audio.Receipt
import ai.ling.audio.TTMessage
import ai.ling.audio.splitIntoChunks
import ai.ling.nim.luka.entity.CustomMessage
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.netease.nimlib.sdk.NIMClient
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.robot.RobotStandIn

@RunWith(RobolectricTestRunner::class)
class ImManagerTest {

    private val im = ImManager.getInstance()
    private val received = mutableListOf<TTMessage>()

    /**
     * The latch is released on either outcome. reply keeps the success message and code keeps the
     * failure code.
     */
    private class Result : ImManager.SendCallback {
        val done = CountDownLatch(1)
        var reply: TTMessage? = null
        var code = 0

        override fun onSendSuccess(message: TTMessage) {
            reply = message
            done.countDown()
        }

        override fun onSendFailure(message: TTMessage, code: Int, errMsg: String) {
            this.code = code
            done.countDown()
        }
    }

    @Before
    fun logIn() {
        // ImManager and the IM stand-in live as long as the test process: log in once
        if (im.loginInfo == null) {
            im.login(RuntimeEnvironment.getApplication(), "phone-1", "token", "key")
            im.registerObservers()
        }
        // JUnit makes a new instance per test, so the listener is set again to point at this
        // instance's list.
        im.setReceiveListener { received += it }
        im.setMessageInterceptor { true }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the JSON of a CustomMessage with type "chat" and value {"message": text}.
     */
    private fun chat(text: String) = ImManager.gson.toJson(CustomMessage<Map<String, String>>().apply {
        type = "chat"
        value = mapOf("message" to text)
    })

    @Test
    fun longMessageGoesInChunksAndTheRobotsReceiptIsMatched() {
        val result = Result()
        // The reply must answer the sent id and decode to Receipt(0, sent.id). The receive
        // listener must not see it.
        val sent = im.sendTTMessageWithCallback("robot-1", chat("x".repeat(1500)), result)
        idle()
        val receipt = ImManager.gson.fromJson(result.reply!!.value, Receipt::class.java)
        assertEquals(sent.id, result.reply!!.respToId)
        assertEquals(Receipt(0, sent.id), receipt)
        assertTrue(received.isEmpty())
    }

    @Test
    fun noReplyFailsAfterTheTimeout() {
        RobotStandIn.offline += "robot-off"
        val result = Result()
        im.sendTTMessageWithCallback("robot-off", chat("hi"), result)
        // the timeout thread may start only after the clock moved: keep moving it until it fires
        repeat(50) {
            if (result.done.count > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
                result.done.await(100, TimeUnit.MILLISECONDS)
            }
        }
        assertEquals(0, result.done.count)
        assertEquals(-1, result.code)
    }

    @Test
    fun failedSendIsReportedOnceAndNotAgainAtTheTimeout() {
        val failures = CopyOnWriteArrayList<Int>()
        // An empty account makes the send fail with 414.
        im.sendTTMessageWithCallback("", chat("hi"), object : ImManager.SendCallback {
            override fun onSendSuccess(message: TTMessage) {}
            override fun onSendFailure(message: TTMessage, code: Int, errMsg: String) {
                failures += code
            }
        })
        idle()
        // well past the reply timeout
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            Thread.sleep(50)
        }
        assertEquals(listOf(414), failures)
    }

    @Test
    fun incomingChunksAreJoinedInIndexOrderOnce() {
        // The message JSON with a 1200-character name is over 1000 characters and under 2000, so
        // it splits into two pieces.
        val whole = """{"id":"m1","from_id":"robot-1","type":"push","resp_to_id":"","version":1,"value":{"name":"${"s".repeat(1200)}"}}"""
        val pieces = whole.splitIntoChunks(1000)
        // Piece 1 comes before piece 0 and is then repeated. Exactly one message m1 must come out,
        // with the inner value object as its text.
        listOf(1, 0, 1).forEach { index ->
            NIMClient.deliverNotification("robot-1",
                """{"id":"m1","total":${pieces.size},"index":$index,"chunk":${ImManager.gson.toJson(pieces[index])}}""")
        }
        idle()
        assertEquals(listOf("m1"), received.map { it.id })
        assertEquals("""{"name":"${"s".repeat(1200)}"}""", received[0].value)
    }

    @Test
    fun textIsSplitIntoWholeChunks() {
        // 2000 splits into 1000 + 1000 and 2500 into 1000 + 1000 + 500: full chunks first, the
        // remainder last.
        assertEquals(listOf(1000, 1000), "a".repeat(2000).splitIntoChunks(1000).map { it.length })
        assertEquals(listOf(1000, 1000, 500), "a".repeat(2500).splitIntoChunks(1000).map { it.length })
    }

    @Test
    fun textMessagesReachTheirCallbacks() {
        val results = mutableListOf<Int>()
        val callback = object : ResultCallback<Void> {
            override fun onSuccess(data: Void?) {
                results += 0
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                results += errorCode
            }
        }
        im.sendText("robot-1", "hello", callback)
        im.sendText(null, "hello", callback)
        idle()
        // The send to "robot-1" succeeds (recorded as 0) and the send to a null account fails with
        // 414, in call order.
        assertEquals(listOf(0, 414), results)
    }
}
