/*
 * Shows both title bars of the skel library in one vertical layout and prints what they display:
 * an IndicatorTitleBar tied to a three-page ViewPager above, and an ExpandableTitleBar with five
 * classes below. The class-level assumption skips every test here unless the example system
 * property is true. The run steps the pager through each page and reads the indicator's state from
 * drawn pixels. It then taps titles and classes in turn, logs the title that results, and saves a
 * screenshot under target/example.
 */
package ai.ling.skel

import ai.ling.luka.app.Screens
import ai.ling.skel.view.circleindicator.widget.CircleIndicator
import ai.ling.skel.view.titlebar.ExpandableTitleBar
import ai.ling.skel.view.titlebar.IndicatorTitleBar
import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Example of the title bars of ai.ling.skel, in an activity with the library's own App: an
 * IndicatorTitleBar over a pager of three pages, and an ExpandableTitleBar whose classes are
 * picked. Runs only with -Dexample=true (see README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TitleBarExample {
    companion object {
        @BeforeClass
        @JvmStatic
        fun onlyWhenAsked() = assumeTrue(System.getProperty("example") == "true")
    }

    private fun say(line: String) = println("example: $line")

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs the main-looper tasks that fall due within the next 500 ms of Robolectric's clock, so
     * work posted by a tap or a page change has run before anything is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun tap(text: String) = Screens.withText(activity, text).performClick().also { idle() }

    /** The indicator's dots as drawn: ● in the selected colour, ○ in the others'. */
    private fun dots(indicator: View): String {
        val bitmap = Screens.draw(activity)
        val at = IntArray(2).also { indicator.getLocationInWindow(it) }
        val colours = mapOf(activity.resources.getColor(R.color.c3) to '●', activity.resources.getColor(R.color.c7) to '○')
        // Samples one pixel row across the indicator at half its height, mapping the c3 colour to
        // ●, c7 to ○ and any other colour to a space. The regex then collapses each run of one
        // character into a single one, and trim drops the outer spaces. For example, "  ●●●●  ○○○○
        // ○○○○  " becomes "● ○ ○".
        return (at[0] until at[0] + indicator.width).map { colours[bitmap.getPixel(it, at[1] + indicator.height / 2)] ?: ' ' }
                .joinToString("").replace(Regex("(.)\\1+"), "$1").trim()
    }

    @Test
    fun run() {
        val pager = ViewPager(activity).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.LTGRAY)
            // isViewFromObject can compare by identity because instantiateItem returns the very
            // TextView it adds to the container, and destroyItem removes that same view.
            adapter = object : PagerAdapter() {
                override fun getCount() = 3
                override fun isViewFromObject(view: View, item: Any) = view === item
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                        TextView(activity).apply { text = "Page ${position + 1}"; textSize = 32f; gravity = Gravity.CENTER; container.addView(this) }
                override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
            }
        }
        val indicatorBar = IndicatorTitleBar(activity).apply { setViewPager(activity, pager) }
        val classes = ExpandableTitleBar(activity).apply {
            setTitle("All")
            setClassifyList(listOf("All", "Songs", "Tales", "Poems", "Science"))
            setCheckedChangedListener { savedId, name -> say("classes: listener heard $name (id $savedId)") }
        }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(indicatorBar)
            // Width -1 is MATCH_PARENT, and height 0 with weight 1 gives the pager whatever height
            // the two bars leave.
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(classes)
        })
        idle()

        // The !! fails the test at once if no CircleIndicator is found inside the bar.
        val indicator = Screens.find(indicatorBar) { it is CircleIndicator }!!
        for (page in 0..2) {
            pager.currentItem = page
            idle()
            say("pager on page ${page + 1}: indicator ${dots(indicator)}")
        }

        // Two classes picked in turn, the title tapped to open the grid each time
        tap("All")
        tap("Songs")
        // Once "Songs" is picked the title reads Songs, so this second tap on "Songs" hits the
        // title and reopens the grid before "Tales" is picked.
        tap("Songs")
        tap("Tales")
        say("classes: title now ${classes.title}")
        tap("Tales")
        Screens.screenshot(activity, File("target/example/title-bars.png"))
    }
}
