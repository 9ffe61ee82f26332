/*
 * Feeds robot messages into the IM client as single-chunk notifications and checks that
 * ImMessageManager hands each one only to the handlers registered for its type. fromRobot wraps a
 * whole message JSON as a string chunk of a one-part envelope and delivers it from robot-1. It
 * then idles the main looper so that dispatch finishes before the assertions.
 */
package ai.ling.luka.app.manager

import ai.ling.nim.ImManager
import ai.ling.nim.luka.entity.RobotStatusMessage
import android.os.Looper
import com.netease.nimlib.sdk.NIMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImMessageManagerTest {

    private fun fromRobot(id: String, type: String, value: String) {
        // The message body is JSON-encoded a second time below, so the chunk field carries it as
        // an escaped string.
        val whole = """{"id":"$id","from_id":"robot-1","type":"$type","resp_to_id":"","version":1,"value":$value}"""
        NIMClient.deliverNotification("robot-1",
            """{"id":"$id","total":1,"index":0,"chunk":${ImManager.gson.toJson(whole)}}""")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun robotMessagesReachTheHandlersOfTheirType() {
        val im = ImManager.getInstance()
        // Login and observer registration happen only when the shared ImManager instance has no
        // login info yet.
        if (im.loginInfo == null) {
            im.login(RuntimeEnvironment.getApplication(), "phone-1", "token", "key")
            im.registerObservers()
        }
        val statuses = mutableListOf<String>()
        ImMessageManager.registerRobotStatusHandler({ _, msg: RobotStatusMessage -> statuses += msg.new_status; true }, "test")

        fromRobot("m1", "robot_status", """{"new_status":"sleep","data":""}""")
        // No handler is registered for night_mode, so only the sleep status reaches statuses.
        fromRobot("m2", "night_mode", """{"is_status_on":true}""")
        assertEquals(listOf("sleep"), statuses)
        // a string value is unescaped before it is parsed
        assertFalse(ImMessageManager.dispatchContent("""{"type":"bind","value":"{\"id\":1}"}"""))
        // Unregistering under the same tag keeps the handler from receiving messages in later
        // tests.
        ImMessageManager.unregisterRobotStatusHandler("test")
    }
}
