package ai.ling.luka.app.unit.countrycode

import ai.ling.luka.app.view.titlebar.BaseTitleBar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SearchView

/**
 * 标题栏, 右侧带搜索框 (点击图标展开)
 */
class CountryCodeSearchTitleBar(ctx: Context) : BaseTitleBar(ctx) {

    lateinit var searchView: SearchView

    override fun createSpacerView(): View {
        searchView = SearchView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }
        return searchView
    }
}
