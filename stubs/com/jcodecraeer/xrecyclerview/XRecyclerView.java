/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, not served): a RecyclerView with
 * header views above the items, pull-to-refresh through a BaseRefreshHeader (the first row, while
 * pull refresh is on) and load-more with a footer row (while loading more is on) when the list is
 * scrolled to its end. getAdapter() gives the adapter that was set, not the wrapper.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final float DRAG_RATE = 3;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final List<View> headers = new ArrayList<>();
    private final Map<View, Integer> headerTypes = new HashMap<>();
    private int nextHeaderType = TYPE_FOOTER + 1;
    /**
     * This stays null until setRefreshHeader is called, so the stub has no refresh row and no
     * pull-to-refresh before then, unlike the library, which builds its own arrow refresh header
     * when the view is made.
     */
    private BaseRefreshHeader refreshHeader;
    private final LinearLayout footer;
    private final TextView footerText;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private LoadingListener loadingListener;
    private Adapter adapter;
    private WrapAdapter wrapAdapter;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pad, 0, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.addView(new ProgressBar(context), new LinearLayout.LayoutParams(pad * 2, pad * 2));
        footerText = new TextView(context);
        footer.addView(footerText);
        footer.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshHeader(BaseRefreshHeader header) {
        refreshHeader = header;
        changed();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        changed();
    }

    /** Whether the refresh header is a row of the list. */
    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
        changed();
    }

    /** The footer has one look, a spinning progress bar; the style is not used. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** The text beside the footer's progress bar while loading; nothing marks "no more" here. */
    public void setFootViewText(String loading, String noMore) {
        footerText.setText(loading);
    }

    public void addHeaderView(View view) {
        addHeaderView(headers.size(), view);
    }

    /** A view that is a header already stays where it is. */
    public void addHeaderView(int index, View view) {
        if (headers.contains(view)) {
            return;
        }
        headers.add(index, view);
        if (!headerTypes.containsKey(view)) {
            headerTypes.put(view, nextHeaderType++);
        }
        changed();
    }

    public boolean hasHeaderView(View view) {
        return headers.contains(view);
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            changed();
        }
    }

    public int getHeadersCount() {
        return headers.size();
    }

    /** Shows the refresh header refreshing and asks the listener to refresh. */
    public void refresh() {
        if (refreshRows() == 0 || loadingListener == null) {
            return;
        }
        scrollToPosition(0);
        refreshHeader.setVisibleHeight(refreshHeader.mMeasuredHeight);
        refreshHeader.updateState(BaseRefreshHeader.STATE_REFRESHING);
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        if (refreshHeader != null) {
            refreshHeader.refreshComplete();
        }
    }

    public void loadMoreComplete() {
        loadingData = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            this.adapter.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        this.adapter = adapter;
        wrapAdapter = adapter == null ? null : new WrapAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(wrapAdapter.observer);
        }
        super.setAdapter(wrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /** Header and footer rows of a grid take the whole row. */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            GridLayoutManager.SpanSizeLookup own = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter == null || !wrapAdapter.isItem(position)) {
                        return grid.getSpanCount();
                    }
                    return own.getSpanSize(position - wrapAdapter.offset());
                }
            });
        }
        super.setLayoutManager(layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (onTop() && !loadingData) {
                    refreshHeader.onMove(delta / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (onTop() && refreshHeader.releaseAction() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Scrolled to the end: the footer shows and the listener is asked for more. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Because of the LinearLayoutManager check, a list laid out by a
        // StaggeredGridLayoutManager never loads more in this stub, unlike the library, which
        // finds the last visible position across the staggered columns.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingData
                || adapter == null || adapter.getItemCount() == 0 || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        if (refreshHeader != null && refreshHeader.getState() >= BaseRefreshHeader.STATE_REFRESHING) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= wrapAdapter.getItemCount() - 2) {
            loadingData = true;
            footer.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private boolean onTop() {
        return refreshRows() == 1 && refreshHeader.getParent() != null;
    }

    private int refreshRows() {
        return pullRefreshEnabled && refreshHeader != null ? 1 : 0;
    }

    private void changed() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {

        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + offset(), toPosition + offset());
            }
        };

        int offset() {
            return refreshRows() + headers.size();
        }

        boolean isItem(int position) {
            int p = position - offset();
            return p >= 0 && p < adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return offset() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < refreshRows()) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                return headerTypes.get(headers.get(position - refreshRows()));
            }
            return isItem(position) ? adapter.getItemViewType(position - offset()) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return holder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return holder(footer);
            }
            for (Map.Entry<View, Integer> header : headerTypes.entrySet()) {
                if (header.getValue() == viewType) {
                    return holder(header.getKey());
                }
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        private ViewHolder holder(View view) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - offset(), payloads);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - offset());
            }
        }
    }
}
