/*
 * Checks that ToastHelper.show called from a background thread ends up as the latest toast on the
 * main looper, carrying the duration and the text it was given in its R.id.message view.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.R
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastHelperTest {

    @Test
    fun toastFromBackgroundThreadShowsOnMainThreadWithItsDuration() {
        // An earlier toast exists, so the later one has to replace it as the latest.
        ToastHelper.show("first")
        shadowOf(Looper.getMainLooper()).idle()
        // join waits for the background call to finish, so whatever it posted is queued before the
        // looper is idled.
        Thread { ToastHelper.show("saved", Toast.LENGTH_LONG) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()

        val toast = ShadowToast.getLatestToast()
        assertEquals(Toast.LENGTH_LONG, toast.duration)
        assertEquals("saved", toast.view!!.findViewById<TextView>(R.id.message).text.toString())
    }
}
