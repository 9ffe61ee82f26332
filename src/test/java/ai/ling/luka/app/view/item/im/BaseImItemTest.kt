/*
 * Checks when BaseImItem shows its time label. A fresh item is bound to a list and an index, and
 * the private tvTimeLabel is read by reflection. The expected rule: hidden only when the message
 * is under a minute after the previous one.
 */
package ai.ling.luka.app.view.item.im

import ai.ling.luka.app.db.entity.ImMsgEntity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseImItemTest {

    /**
     * Each call builds a new item, so no state carries over between checks.
     */
    private fun timeLabelVisibility(list: List<ImMsgEntity>, index: Int): Int {
        val item = BaseImItem(RuntimeEnvironment.getApplication())
        item.bindTimeline(list, index)
        val label = BaseImItem::class.java.getDeclaredField("tvTimeLabel").apply { isAccessible = true }
        return (label.get(item) as TextView).visibility
    }

    @Test
    fun timeLabelHiddenWithinAMinuteOfThePreviousMessageOnly() {
        // Messages sit at t0, t0 + 30 s and t0 + 90 s, with t0 ten minutes in the past.
        val t0 = System.currentTimeMillis() - 600_000
        val list = listOf(t0, t0 + 30_000, t0 + 90_000).mapIndexed { i, t ->
            ImMsgEntity("m$i").apply { timestamp = t; type = "chat"; status = "success" }
        }
        // Index 0 has no previous message, so its label shows.
        assertEquals(View.VISIBLE, timeLabelVisibility(list, 0))
        // 30,000 ms after the previous message, within a minute, so the label is hidden.
        assertEquals(View.GONE, timeLabelVisibility(list, 1))
        // exactly one minute after the previous one, as the last item
        assertEquals(View.VISIBLE, timeLabelVisibility(list, 2))
    }
}
