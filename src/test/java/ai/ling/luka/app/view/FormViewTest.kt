/*
 * Tests FormView's input filters and its handling of region-picker results. Filters are checked by
 * appending text and reading back what stays and how often onIllegalContent fires. Region results
 * are fed straight into handleCountryResult. Both the onSelectChanged callback and the texts shown
 * anywhere in the form's view tree must change only for an accepted result.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.skel.utils.ContentFilter
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormViewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Collects the text of every TextView in the tree, depth first.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun passwordAndNameFiltersDropWhatTheyRefuseAndReportIt() {
        val form = FormView(app)
        var illegal = 0
        form.onIllegalContent = { illegal++ }
        form.setContentFilter(ContentFilter(form.getEditTextView(), FormView.ALLOWED_CHARS_REGEX))
        // The space and the Chinese character are dropped from "pa ss中#1", leaving "pass#1". The
        // report fires once for the whole append.
        form.getEditTextView()!!.text.append("pa ss中#1")
        assertEquals("pass#1", form.getText())
        assertEquals(1, illegal)
        // Every character of "-Z/@!" is allowed, so the text grows and the count stays at 1.
        form.getEditTextView()!!.text.append("-Z/@!")
        assertEquals("pass#1-Z/@!", form.getText())
        assertEquals(1, illegal)

        val name = EditText(app).apply { addTextChangedListener(ContentFilter(this, FormView.NAME_FILTER_REGEX)) }
        name.text.append("小明Tom 2")
        // The name filter keeps the Chinese and Latin letters and drops the space and the digit.
        assertEquals("小明Tom", name.text.toString())
    }

    @Test
    fun onlyAnAcceptedRegionResultReachesTheForm() {
        // Cleared so a region chosen in an earlier test is not already on the form.
        CountryRepository.selectedCountry = null
        val form = FormView(app)
        val picked = mutableListOf<CountryCodeEntity>()
        form.onSelectChanged = { picked += it }
        val hk = CountryCodeEntity("852", "Hong Kong", "HK")
        val data = Intent().putExtra(CountryCodeSelectActivity.resultExtraRegionKey, hk)
        val code = CountryCodeSelectActivity.regionRequestCode
        // A cancelled result, a different request code and null data are each ignored.
        form.handleCountryResult(code, Activity.RESULT_CANCELED, data)
        form.handleCountryResult(code + 1, Activity.RESULT_OK, data)
        form.handleCountryResult(code, Activity.RESULT_OK, null)
        assertTrue(picked.isEmpty())
        assertTrue("+852" !in texts(form))

        // An OK result with the region request code and data reaches the callback once and shows
        // "+852".
        form.handleCountryResult(code, Activity.RESULT_OK, data)
        assertEquals(listOf(hk), picked)
        assertTrue("+852" in texts(form))
    }
}
