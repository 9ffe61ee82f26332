/*
 * Provides a title bar that puts a search icon on its right button and swaps the centred title for
 * an expanding SearchView when the icon is tapped; closing the search hides the view and shows the
 * title again. searchView is lateinit and is set only in createSpacerView, so the right-click
 * handler depends on that having run first.
 */
package ai.ling.luka.app.unit.countrycode

import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.invisible
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.view.titlebar.BaseTitleBar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SearchView

/**
 * 标题栏, 右侧带搜索框 (点击右侧图标展开)
 */
class CountryCodeSearchTitleBar(ctx: Context) : BaseTitleBar(ctx) {

    lateinit var searchView: SearchView

    override fun createSpacerView(): View {
        searchView = SearchView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            // 收起时隐藏, 标题再显示
            gone()
            // Returning false leaves the SearchView's own close handling in place after the title
            // is restored.
            setOnCloseListener { gone(); centerTitle.show(); false }
        }
        return searchView
    }

    init {
        // 搜索图标在右侧按钮处, 不盖住标题; 点击时隐藏标题, 展开搜索框
        rightBtnIconRes = android.R.drawable.ic_menu_search
        onRightClick = {
            centerTitle.invisible()
            searchView.show()
            searchView.isIconified = false
        }
    }
}
