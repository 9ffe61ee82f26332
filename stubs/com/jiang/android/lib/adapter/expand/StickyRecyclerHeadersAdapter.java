/*
 * Stand-in for IndexRecyclerView's StickyRecyclerHeadersAdapter (com.jiang.android.lib, not
 * served): items with the same header id share one section header, drawn by
 * StickyRecyclerHeadersDecoration.
 */
package com.jiang.android.lib.adapter.expand;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
