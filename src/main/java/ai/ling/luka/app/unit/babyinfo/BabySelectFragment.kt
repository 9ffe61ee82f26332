/*
 * Shows the private children from CurrentChild as cards. Tapping a card opens BabyInfoActivity in
 * sync mode with that child, and the floating button opens it in create mode. initViews picks the
 * button icon from a new-icon flag, turns off paging and pull refresh, builds the adapter only
 * once, then resets its items to the current list on every call. ChildCardBinder stores each
 * entity on its ChildCardView, and the click listener reads the child back from that view, so the
 * card is the only link between a row and its data.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.manager.AppRouter.BabyInfoIntentKeys
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.view.item.ChildCardView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder
import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jcodecraeer.xrecyclerview.BaseRefreshHeader
import org.jetbrains.anko.dip

class BabySelectFragment : BaseListFragment() {
    private var adapter2: BaseRecyclerAdapter<ChildEntity>? = null


    override fun initViews() {
        super.initViews()


        // A null list becomes an empty one, so the adapter shows no cards instead of failing.
        val children = CurrentChild.getPrivateChildren() ?: ArrayList<ChildEntity>()

        // The new-icon flag chooses between a ResourceManager icon and the older drawable
        // resource.
        if (PbrApplication.isNewIconEnabled()) {
            floatingButton.setImageDrawable(ResourceManager.icon(IconNormalString.NEW_BABY))
        } else {
            setFloatingButtonRes(R.drawable.icon_float_new)
        }

        floatingButton.show()
        floatingButton.setOnClickListener {
            val intent = Intent(activity, BabyInfoActivity::class.java)
            intent.putExtra(BabyInfoIntentKeys.getStartTypeKey(), BabyInfoIntentKeys.getTypeCreate())
            startActivity(intent)
        }


        // The whole list comes from CurrentChild at once, so paging and pull refresh are not used.
        loadingMoreEnabled = false
        pullRefreshEnabled = false
        // The adapter is kept across repeated initViews calls, so the layout manager, binder and
        // click listener are set up only once.
        if (adapter2 == null) {
            setLayoutManager(LinearLayoutManager(activity))
            adapter2 = BaseRecyclerAdapter(children, ChildViewCreator(this@BabySelectFragment))
            setAdapter(adapter2!!)
            adapter2?.setBindCallback(ChildCardBinder)
            // A picked child opens in sync mode, to be saved as this robot's child.
            adapter2?.setOnItemClickListener { view, _, _ ->
                startActivity(Intent(activity, BabyInfoActivity::class.java)
                    .putExtra(BabyInfoIntentKeys.getStartTypeKey(), BabyInfoIntentKeys.getTypeSync())
                    .putExtra(BabyInfoIntentKeys.getKeyChildEntity(), (view as ChildCardView).child))
            }
        }
        // Runs on every initViews call, so a re-created view shows the latest private children.
        adapter2?.setItems(children)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private object ChildCardBinder : BaseRecyclerAdapter.BindCallback<ChildEntity> {
        override fun onBind(holder: ItemViewHolder?, position: Int, viewType: Int, entity: ChildEntity) {
            // Assumes ChildViewCreator always produces ChildCardView items; the click listener
            // relies on the child stored here.
            val item = holder?.itemView as ChildCardView
            item.child = entity
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The refresh header gets no spacing.
                if (view is BaseRefreshHeader) {
                    outRect.set(0, 0, 0, 0)
                    return
                }
                // A view that supplies its own offset rectangle uses it; if getOffsetRect returns
                // null, the position rule below applies.
                if (view is BaseListFragment.OffsetRectProvider) {
                    view.getOffsetRect()?.apply {
                        outRect.set(left, top, right, bottom)
                        return
                    }
                }
                // Only the item at adapter position 1 gets a 22 dp top gap; every other item gets
                // none.
                if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.set(0, activity.dip(22), 0, 0)
                } else {
                    outRect.set(0, 0, 0, 0)
                }
            }
        }
    }
}
