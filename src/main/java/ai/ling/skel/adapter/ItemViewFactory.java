/*
 * Lets the adapter choose a view type for each item and build views for that type.
 */
package ai.ling.skel.adapter;

import android.view.View;

public interface ItemViewFactory<T> {
    int getItemViewType(int position, T item);

    View createItemView(int viewType);

}
