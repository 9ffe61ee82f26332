/*
 * Drives two views of the skel library inside a Robolectric activity. One is a BaseRecyclerAdapter
 * whose rows are bound through a callback and whose clicks report a position. The other is an
 * ExpandableTitleBar whose grid of radio buttons changes the title and notifies a listener. Both
 * tests drain the main looper and then measure and lay out the RecyclerView by hand, so its child
 * views exist before they are read by index.
 */
package ai.ling.skel

import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.view.titlebar.ExpandableTitleBar
import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseRecyclerAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Attaches the list with a linear layout manager and runs pending main-looper work, then
     * measures it and lays it out at 1000 by 1000. It is called again after addItems so the new
     * third row gets a child view.
     */
    private fun show(view: RecyclerView) {
        view.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(1000, 1000)
        view.layout(0, 0, 1000, 1000)
    }

    @Test
    fun itemsAreBoundAndClicksGiveTheirPosition() {
        val clicks = mutableListOf<Int>()
        val adapter = BaseRecyclerAdapter(mutableListOf("a", "b"), { TextView(activity) })
        adapter.setBindCallback(BaseRecyclerAdapter.BindCallback<String> { holder, _, _, item ->
            (holder.itemView as TextView).text = item
        })
        adapter.setOnItemClickListener { _, _, position -> clicks += position }
        val list = RecyclerView(activity).apply { this.adapter = adapter }
        show(list)
        adapter.addItems(listOf("c"))
        show(list)

        assertEquals(listOf("a", "b", "c"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(2).performClick()
        assertEquals(listOf(2), clicks)
        // Position 3 is past the three items, and getItem gives null there instead of throwing.
        assertEquals(null, adapter.getItem(3))
    }

    @Test
    fun checkingAClassifyNamesItAndTellsTheListener() {
        val bar = ExpandableTitleBar(activity)
        bar.setTitle("all")
        val checked = mutableListOf<String>()
        bar.setCheckedChangedListener { _, name -> checked += name }
        bar.setClassifyList(listOf("all", "songs", "tales"))
        activity.setContentView(bar)
        shadowOf(Looper.getMainLooper()).idle()
        // The bar's second child is the classify grid; its height is set to 500 before layout so
        // the three radio buttons become children that can be reached by index.
        val grid = bar.getChildAt(1) as RecyclerView
        grid.layoutParams.height = 500
        grid.measure(1000, 500)
        grid.layout(0, 0, 1000, 500)

        (grid.getChildAt(2) as RadioButton).isChecked = true
        assertEquals(listOf("tales"), checked)
        assertEquals("tales", bar.title)
        // After the third button is checked, the first one, named like the starting title "all",
        // reads as unchecked.
        assertEquals(false, (grid.getChildAt(0) as RadioButton).isChecked)
        // the label row is as high as its title, the audio bar in it takes no room
        assertEquals(bar.resources.getDimensionPixelSize(R.dimen.expandable_title_bar_height), bar.getChildAt(0).height)
    }
}
