/*
 * Lets the user pick a country or region code. It hosts one CountryCodeSelectFragment under a
 * search title bar, and forwards each change of the search text to the fragment's search.
 */
package ai.ling.luka.app.unit.countrycode

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import org.jetbrains.anko.onQueryTextListener

class CountryCodeSelectActivity : BaseActivity() {

    companion object {
        val resultExtraRegionKey = "result_extra_region"

        val regionRequestCode = 1001
    }

    /**
     * Lazy, so initViews and the search listener both use the same fragment instance.
     */
    val countryCodeSelectFragment: CountryCodeSelectFragment by lazy {
        CountryCodeSelectFragment()
    }

    override fun initViews() {
        super.initViews()
        titleBar.titleText = str(R.string.login_button_select_country_or_region)
        addFragment(countryCodeSelectFragment)
    }

    override fun createTitleBar(): BaseTitleBar {
        val titleBar = CountryCodeSearchTitleBar(this)
        titleBar.onLeftClick = {
            finish()
        }
        titleBar.searchView.onQueryTextListener {
            onQueryTextChange { newText ->
                onSearchQuery(newText)
                // Returning true marks the text change as handled.
                true
            }
        }
        return titleBar
    }

    fun onSearchQuery(query: String?) {
        // A null query is ignored, but an empty string is still passed on to search.
        if (query == null) return
        countryCodeSelectFragment.search(query)
    }
}
