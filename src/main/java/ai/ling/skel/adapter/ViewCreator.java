/*
 * Builds the item view for a view type when the adapter has no factory.
 */
package ai.ling.skel.adapter;

import android.view.View;

public interface ViewCreator {
    View createView(int viewType);
}
