/*
 * Shows the repository's country list grouped under first-letter sticky headers, narrows it as the
 * user searches, and returns the tapped country to the calling activity. The list is built once,
 * on first use: letters are filled in, then it is sorted. The view generator creates the adapter
 * and the header decoration. initViews and search both use those, so they must run only after the
 * view has been built.
 */
package ai.ling.luka.app.unit.countrycode

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.unit.countrycode.list.adapter.CountryCodeAdapter
import ai.ling.luka.app.unit.countrycode.list.widget.TopSpacingDecoration

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration

import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * 国家或地区列表, 按首字母分组; 选中后把 [CountryCodeEntity] 作为结果返回
 */
class CountryCodeSelectFragment : BaseFragment() {

    /**
     * 服务端列表不带 sortLetters, 这里按国家名首字母 (非字母为 "#") 补上并排序
     */
    private val countries: List<CountryCodeEntity> by lazy {
        // onEach writes sortLetters onto the repository's own entities; sortedBy then returns a
        // new list. For example, "Brazil" gets "B", while a name starting with a non-Latin
        // character gets "#". Because '#' sorts before 'A', that group comes first, and the stable
        // sort keeps the server order within each letter.
        CountryRepository.countryList.country_list.onEach {
            val letter = it.country.firstOrNull()?.uppercaseChar()
            it.sortLetters = if (letter != null && letter in 'A'..'Z') letter.toString() else "#"
        }.sortedBy { it.sortLetters }
    }

    private lateinit var adapter: CountryCodeAdapter

    private lateinit var headersDecoration: StickyRecyclerHeadersDecoration

    init {
        viewGenerator = {
            recyclerView {
                layoutManager = LinearLayoutManager(context)
                // The fragment's field is set first so that the RecyclerView, the header
                // decoration and the click listener in initViews all share one adapter instance.
                this@CountryCodeSelectFragment.adapter = CountryCodeAdapter(context, countries, false)
                adapter = this@CountryCodeSelectFragment.adapter
                headersDecoration = StickyRecyclerHeadersDecoration(this@CountryCodeSelectFragment.adapter)
                addItemDecoration(headersDecoration)
                addItemDecoration(TopSpacingDecoration(context))
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // The chosen entity goes back as the activity's OK result under resultExtraRegionKey, and
        // the picker closes.
        adapter.setOnItemClickListener { country ->
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(CountryCodeSelectActivity.resultExtraRegionKey, country))
            activity.finish()
        }
    }

    /**
     * 按国家名或区号筛选, 空白时显示全部
     */
    fun search(query: String) {
        val q = query.trim()
        // The name is matched ignoring case and the code is matched as a plain substring, so "chi"
        // finds "China" and "86" finds a code containing 86. A query that is empty after trimming
        // keeps every country.
        adapter.updateLists(countries.filter { q.isEmpty() || it.country.contains(q, true) || it.country_code.contains(q) })
        // After the list changes, the header positions are worked out again for the filtered list.
        headersDecoration.invalidateHeaders()
    }
}
