/*
 * Holder that wraps one item view, created by BaseRecyclerAdapter from a ViewCreator or an
 * ItemViewFactory.
 */
package ai.ling.skel.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
