/*
 * RecyclerView adapter over a list supplied by the caller. Views come either from an
 * ItemViewFactory, which also picks a view type for each item, or from a plain ViewCreator that
 * uses the default view type. Binding is handed to a BindCallback. Clicks and long clicks go to
 * optional listeners along with the view type and the holder's current adapter position. The
 * setters return the adapter so calls can be chained, and setBindCallback must be called before
 * any item is bound.
 */
package ai.ling.skel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    private List<T> items;
    private BindCallback<T> bindCallback;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    protected ItemViewFactory<T> viewTypeFactory;
    private ViewCreator viewCreator;

    public BaseRecyclerAdapter(List<T> items, ViewCreator creator) {
        this.items = items;
        this.viewCreator = creator;
    }

    public BaseRecyclerAdapter(List<T> items, ItemViewFactory<T> viewTypeFactory) {
        this.items = items;
        this.viewTypeFactory = viewTypeFactory;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list currently held, so that list must exist and allow additions. Null or
     * empty input changes nothing and skips the refresh.
     */
    public void addItems(List<T> items) {
        if (items == null || items.isEmpty())
            return;
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing when no list is set or position is outside 0..size-1. For
     * example, position 3 of a three-item list gives null.
     */
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position < 0 || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Listeners are looked up when the event fires, so listeners set after the holders were
     * created still receive events.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        final ItemViewHolder holder;
        if (viewTypeFactory == null) {
            holder = new ItemViewHolder(viewCreator.createView(viewType));
        } else {
            holder = new ItemViewHolder(viewTypeFactory.createItemView(viewType));
        }
        holder.itemView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position is read at click time rather than at creation, because holders
                    // are reused for different items.
                    itemClickListener.onItemClick(holder.itemView, viewType, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed only when a listener exists. Otherwise it falls
                // through to normal handling.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(view, viewType, holder.getAdapterPosition());
                    return true;
                } else {
                    return false;
                }
            }
        });
        return holder;
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        bindCallback.onBind(holder, getItemViewType(position), position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a factory, the base adapter's default type, 0, is used for every item, and that
        // is the value ViewCreator receives.
        return viewTypeFactory != null ? viewTypeFactory.getItemViewType(position, items.get(position)) : super.getItemViewType(position);
    }

    public BaseRecyclerAdapter setBindCallback(BindCallback<T> callback) {
        this.bindCallback = callback;
        return this;
    }

    public BaseRecyclerAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public BaseRecyclerAdapter setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int viewType, int position);
    }

    public interface BindCallback<T> {
        void onBind(ItemViewHolder holder, int viewType, int position, T model);
    }

}
