/*
 * Bottom dialog that lists app markets in a horizontal RecyclerView and opens the chosen one for a
 * stored package name. Callers fill it through setApps, which records the package name and
 * replaces the contents of the shared items list that the adapter reads from. genContentView
 * inflates the layout and calls setupRecyclerView, which builds the adapter once and binds each
 * row through IconBinder. Clicking a row passes the stored package and that row's package name to
 * MarketUtils.launchMarket and then dismisses the dialog.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.view.item.IconView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import ai.ling.skel.adapter.ItemViewHolder
import ai.ling.skel.utils.AppInfo
import ai.ling.skel.utils.MarketUtils

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class MarketSelectDialog : BaseBottomDialog(false) {

    private var recyclerView: RecyclerView? = null
    private var adapter: BaseRecyclerAdapter<AppInfo>? = null
    val items = mutableListOf<AppInfo>()
    var selectedPackage = ""
        private set

    /**
     * The cast holds because the adapter's ViewCreator builds every row as an IconView.
     */
    private object IconBinder : BaseRecyclerAdapter.BindCallback<AppInfo> {
        override fun onBind(holder: ItemViewHolder?, position: Int,
                            index: Int, data: AppInfo?) {

            (holder?.itemView as IconView).bindAppInfo(data)
        }
    }

    override fun genContentView(): View {
        isCancelable = true
        val layout = RelativeLayout(activity).apply {
            layoutParams = RelativeLayout.LayoutParams(matchParent, dip(180))
            // The inflated layout must contain a view with id recycler_view; otherwise
            // recyclerView stays null and every later call on it is skipped.
            LayoutInflater.from(activity).inflate(R.layout.market_dialog, null, false).apply {
                recyclerView = findViewById(R.id.recycler_view)
            }.also {
                addView(it)
            }
            setupRecyclerView()
        }
        return layout
    }

    private fun setupRecyclerView() {

        // The adapter is created only once and kept, so a regenerated content view reuses it
        // together with the same items list.
        if (adapter == null) {
            adapter = BaseRecyclerAdapter(items, ViewCreator {
                IconView(activity)
            })
            adapter?.setOnItemClickListener { view, group, position ->
                MarketUtils.launchMarket(activity, selectedPackage, items[position].getPackageName())
                dismiss()
            }
            adapter?.setBindCallback(IconBinder)
        }

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        recyclerView?.addItemDecoration(createItemDecoration())
    }

    fun setApps(apps: List<AppInfo>?, appPkg : String) {
        // A blank package returns before anything changes; a null or empty app list still stores
        // the new package but leaves the old items and adapter untouched.
        if (appPkg.isNullOrBlank()) { return }
        selectedPackage = appPkg
        if (apps == null || apps.isEmpty()) return
        items.clear()
        items.addAll(apps)
        adapter?.notifyDataSetChanged()
    }

    private fun createItemDecoration() : RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)

                var left = 0
                var right = 0

                // when takes the first matching branch, so a single item at position 0 gets 20dp
                // left and 8dp right, not the last-item spacing; with three items the left/right
                // offsets are 20/8, 8/8 and 8/20.
                when (position) {
                    0 -> {
                        left = dip(20)
                        right = dip(8)
                    }
                    items.size - 1 -> {
                        left = dip(8)
                        right = dip(20)
                    }
                    else -> {
                        left = dip(8)
                        right = dip(8)
                    }
                }
                outRect.set(left, 0, right, 0)
            }
        }
    }
}
