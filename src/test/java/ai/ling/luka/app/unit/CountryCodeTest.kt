/*
 * The region picker is tested end to end: a search filters the list, a tap returns the region, and
 * a FormView handed that result makes it the default country.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.unit.countrycode.CountryCodeSearchTitleBar
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.luka.app.view.FormView
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The region picked in the picker is what the forms' requests use afterwards. */
@RunWith(RobolectricTestRunner::class)
class CountryCodeTest {
    @Test
    fun searchedRegionGoesBackToTheFormAndIntoLaterRequests() {
        // Any earlier pick is cleared, so the default read at the end can only come from this
        // pick.
        CountryRepository.selectedCountry = null
        val picker = launch(CountryCodeSelectActivity::class.java)
        (picker.titleBar as CountryCodeSearchTitleBar).searchView.setQuery("hong", false)
        // Lets the search query filter the list before "Hong Kong" is looked up.
        Screens.idleUntil()
        click(picker, "Hong Kong")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val form = FormView(Screens.app)
        // Passes the picker's result to the form the way onActivityResult would.
        form.handleCountryResult(CountryCodeSelectActivity.regionRequestCode, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The repository's default now follows the pick.
        assertEquals("HK", CountryRepository.findDefaultCountry().region)
    }
}
