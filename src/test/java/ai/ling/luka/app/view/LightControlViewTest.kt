/*
 * Checks that a tap on LightControlView selects one of four levels by its x position. The view is
 * given a fixed 400 × 160 size so positions fall on known places, and each ACTION_UP is expected
 * to fire onLevelChange and set currentLevel.
 */
package ai.ling.luka.app.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LightControlViewTest {

    /**
     * Only an ACTION_UP at y = 50 is sent, with no preceding DOWN.
     */
    private fun LightControlView.tapAt(x: Float) {
        val now = SystemClock.uptimeMillis()
        onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50f, 0))
    }

    @Test
    fun tapPicksOneOfFourLevelsAndReportsIt() {
        val view = LightControlView(RuntimeEnvironment.getApplication())
        // Measured and laid out at exactly 400 × 160, so tap x values fall on known parts of the
        // width.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 160)
        val reported = mutableListOf<Int>()
        view.onLevelChange = { reported += it }

        view.tapAt(25f)
        view.tapAt(160f)
        view.tapAt(270f)
        // x = 2000 is far past the 400-wide view and is still expected to give level 3.
        view.tapAt(2000f)

        assertEquals(listOf(0, 1, 2, 3), reported)
        assertEquals(3, view.currentLevel)
    }
}
