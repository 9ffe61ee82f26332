/*
 * Checks that Robolectric starts PbrApplication from the manifest and that getInstance returns
 * that same object. It then checks that a popup fetch with no token passes null to its callback
 * and posts LoginRequiredEvent on the default EventBus, which the LoginNeeded subscriber records.
 */
package ai.ling.luka.app

import ai.ling.luka.app.DataManager.PopupDataManager
import ai.ling.luka.app.constant.LoginRequiredEvent
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PbrApplicationTest {

    class LoginNeeded {
        /**
         * Volatile because the bus may deliver the event on another thread while the test thread
         * reads it.
         */
        @Volatile
        var event: LoginRequiredEvent? = null

        @Subscribe
        fun on(event: LoginRequiredEvent) {
            this.event = event
        }
    }

    @Test
    fun applicationFromTheManifestReachesTheConfiguredServer() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PbrApplication)
        assertEquals(app, PbrApplication.getInstance())

        // onCreate pointed ApiClient at the configured host, the stand-in server, which asks a
        // caller without a token to log in: the app hears LoginRequiredEvent and the callback gets null.
        val loginNeeded = LoginNeeded()
        EventBus.getDefault().register(loginNeeded)
        var called = false
        PopupDataManager.fetchPopups { assertNull(it); called = true }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper so the callback can run there; a timeout
        // does not throw here, but the null event then fails assertNotNull.
        while (!called && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Unregistered before the assertion, so the subscriber does not stay on the shared bus
        // even when the check fails.
        EventBus.getDefault().unregister(loginNeeded)
        assertNotNull(loginNeeded.event)
    }
}
