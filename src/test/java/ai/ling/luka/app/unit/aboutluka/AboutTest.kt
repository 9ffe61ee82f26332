/*
 * One Robolectric test for the about screen. It checks the version line, then that tapping the
 * home page address opens it with ACTION_VIEW and tapping the service phone opens the dialer.
 * Rating goes to the store's web page while no app market is installed; once a market package is
 * installed it shows a picker listing that market, and picking it opens the app's page there.
 * Started intents are cleared at the start, so each nextIntent is the one the last click started.
 */
package ai.ling.luka.app.unit.aboutluka

import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.Screens.withText
import ai.ling.luka.app.constant.baseUrl
import ai.ling.luka.app.unit.aboutluka.AboutLukaFragment.AboutTexts
import ai.ling.luka.app.view.dialog.MarketSelectDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ApplicationInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About: the version, the home page, the service phone, rating in an installed market. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Test
    fun versionHomePagePhoneAndRating() {
        Screens.clearStarted()
        val about = launch(AboutLukaActivity::class.java)
        // The version line is the app name followed by " v1.0".
        withText(about, about.getString(R.string.app_name) + " v1.0")

        click(about, AboutTexts.homePageAddress())
        nextIntent().run { assertEquals(Intent.ACTION_VIEW to AboutTexts.homePageAddress(), action to dataString) }
        click(about, AboutTexts.servicePhoneNumber())
        // The dial URI drops the dashes from the number shown, so a number such as "400-123-456"
        // is dialled as "tel:400123456".
        nextIntent().run { assertEquals(Intent.ACTION_DIAL to "tel:" + AboutTexts.servicePhoneNumber().replace("-", ""), action to dataString) }

        // no market installed: the store's web page
        val rate = about.getString(R.string.about_button_star_luka)
        click(about, rate)
        // With no market installed, the rating button opens baseUrl as a web page.
        assertEquals(baseUrl, nextIntent().dataString)

        // with a market installed, the user picks it and it opens the app's page
        shadowOf(about.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.xiaomi.market"
            applicationInfo = ApplicationInfo().apply { packageName = "com.xiaomi.market" }
        })
        click(about, rate)
        // The picker is added under the tag "AboutLukaFragment", so it is found by that tag.
        val dialog = about.fragmentManager.findFragmentByTag("AboutLukaFragment") as MarketSelectDialog
        assertEquals(listOf("com.xiaomi.market"), dialog.items.map { it.packageName })
        // The first clickable view whose parent is the RecyclerView is the first market row.
        Screens.find(dialog.dialog.window.decorView) { it.hasOnClickListeners() && it.parent is android.support.v7.widget.RecyclerView }!!.performClick()
        nextIntent().run { assertEquals("market://details?id=${about.packageName}" to "com.xiaomi.market", dataString to `package`) }
    }
}
