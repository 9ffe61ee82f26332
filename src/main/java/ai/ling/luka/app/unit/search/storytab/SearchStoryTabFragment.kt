/*
 * Shows story search results in two tabs, tracks first and albums second, over a pager that holds
 * a list fragment and an album fragment made with the current keyword. The init block builds the
 * view and assigns tabLayout and viewPager, and initViews then fills the titles and attaches the
 * adapter, so the view must exist before initViews runs. TabPagerAdapter counts and labels pages
 * from tabTitles and returns the same two fragment instances each time. searchKeyword pushes a new
 * keyword into both fragments, reloads them and goes back to the first tab.
 */
package ai.ling.luka.app.unit.search.storytab

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.extension.invisible
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.unit.search.storyalbum.SearchStoryAlbumFragment
import ai.ling.luka.app.unit.search.storylist.SearchStoryListFragment

import android.app.Fragment
import android.app.FragmentManager
import android.os.Build
import android.support.design.widget.TabLayout
import android.support.v13.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.support.v4.viewPager

class SearchStoryTabFragment(var keyword: String): BaseFragment(){
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    constructor() : this("")

    /**
     * Holds two titles after initViews, and getCount follows its size, so the pager shows no pages
     * before then.
     */
    val tabTitles: MutableList<String> = mutableListOf()

    private val storyListFragment = SearchStoryListFragment(keyword)
    private val storyAlbumFragment = SearchStoryAlbumFragment(keyword)

    override fun initViews() {
        super.initViews()
        // Clearing first keeps a repeated initViews from adding a third and fourth title.
        tabTitles.clear()
        tabTitles.add(str(R.string.search_button_track))
        tabTitles.add(str(R.string.search_button_album))

        viewPager.adapter = TabPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = 0
    }

    fun searchKeyword(key: String) {
        // Runs the update later through the tab bar's message queue; tabLayout must already be
        // built, or the lateinit access throws.
        tabLayout.post {
            this.keyword = key
            storyListFragment.setKeyword(this.keyword)
            storyAlbumFragment.keyword = this.keyword
            storyListFragment.onReload()
            storyAlbumFragment.onReload()

            viewPager.currentItem = 0
        }
    }

    init {
        viewGenerator = {
            verticalLayout {
                tabLayout = tabLayout {
                    setTabTextColors(
                            Colors.withAlpha(ResourceManager.color(AppColor.MAIN_CONTENT), 0.3f),
                            ResourceManager.color(AppColor.MAIN_THEME)
                    )
                    setSelectedTabIndicatorColor(ResourceManager.color(AppColor.MAIN_THEME))
                    setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                }

                view {
                    lparams {
                        width = matchParent
                        height = dip(1)
                    }
                    // A 1dp line that keeps its space on API 21 and above but is drawn only on
                    // older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        invisible()
                    } else {
                        show()
                    }
                }

                viewPager = viewPager {
                    // FragmentPagerAdapter attaches pages by the pager's view id, so the pager
                    // gets a generated unique one.
                    id = View.generateViewId()
                }
            }
        }
    }

    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getTitle(position)
        }

        fun getTitle(i: Int): String {
            return tabTitles[i]
        }

        override fun getItem(i: Int): Fragment {
            // Position 0 gives the track list, and any other position, here only 1, gives the
            // album list.
            if (i == 0) {
                return storyListFragment
            } else {
                return storyAlbumFragment
            }
        }
    }
}
