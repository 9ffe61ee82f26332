package ai.ling.luka.app.unit.feedback

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.views
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Accounts
import ai.ling.luka.app.Screens.withText
import ai.ling.luka.app.Screens.toastText
import android.widget.EditText
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import ai.ling.luka.app.repo.UserRepository
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Feedback: categories from the server, the text with its counter, POST feedbacks. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    // the app logs in to IM at start when user data is cached: later tests start logged out
    @After
    fun logOut() = UserRepository.clearUserData()

    @Test
    fun categoriesTextAndSubmitAfterAPause() {
        Accounts.register()
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val activity = controller.get()
        idleUntil { activity.views<RadioButton>().isNotEmpty() }
        assertEquals(listOf("Robot", "App"), activity.views<RadioButton>().map { it.text.toString() }.take(2))

        val done = withText(activity, activity.getString(R.string.global_common_complete))
        val input = activity.views<EditText>().single()
        input.setText("   ")
        assertFalse(done.isEnabled)
        input.setText("It reads well")
        assertTrue(done.isEnabled)
        withText(activity, "13/500")

        // the screen went to the background and back: the answer still closes it
        controller.pause().resume()
        done.performClick()
        idleUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.feedback_toast_submit_succeed), toastText())
    }
}
