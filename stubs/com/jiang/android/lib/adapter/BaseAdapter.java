/*
 * Stand-in for IndexRecyclerView's BaseAdapter (com.jiang.android.lib, not served): a
 * RecyclerView adapter over a list of items.
 */
package com.jiang.android.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    /** Appends the items; call notifyDataSetChanged to show them. */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            items.addAll(collection);
        }
    }

    public void clear() {
        items.clear();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
