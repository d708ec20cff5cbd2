package com.dalvator.lib_refresh.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose last row is an optional load-more footer view (the one given to
 * setCustomLoadMoreView). Subclasses work with their own rows only: getAdapterItemCount,
 * getAdapterItemViewType and the three-argument create/bind methods never see the footer row.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * View type of the footer row, far away from the types subclasses return.
     */
    public static final int VIEW_TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE;

    /**
     * There is a single footer view. Every footer holder wraps this same view.
     */
    private View customLoadMoreView;
    /**
     * Nothing here clears this flag: after removeFooterView, a later setCustomLoadMoreView does
     * not bring the footer back.
     */
    private boolean footerRemoved = false;

    /**
     * Wraps the footer view in the subclass's own holder type.
     */
    public abstract VH getViewHolder(View view);

    /**
     * This class always passes isItem as true.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    /**
     * The number of rows without the footer.
     */
    public abstract int getAdapterItemCount();

    /**
     * This must not return VIEW_TYPE_LOAD_MORE_FOOTER, or onCreateViewHolder would build that row
     * as the footer.
     */
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    /**
     * Takes the footer row out of the list for good.
     */
    public void removeFooterView() {
        footerRemoved = true;
        notifyDataSetChanged();
    }

    public boolean hasFooter() {
        return customLoadMoreView != null && !footerRemoved;
    }

    private boolean isFooter(int position) {
        // The footer is the row just after the subclass's rows. With 5 rows, it is at position 5.
        return hasFooter() && position == getAdapterItemCount();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE_FOOTER) {
            // There is one footer view: a holder made again takes it over from the old parent.
            ViewParent oldParent = customLoadMoreView.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(customLoadMoreView);
            }
            // getViewHolder has to accept the footer view itself.
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The footer keeps its own state through its callbacks; it has no data to bind.
        if (isFooter(position)) {
            return;
        }
        onBindViewHolder(holder, position, true);
    }

    @Override
    public int getItemCount() {
        // For example, 10 rows give 11 with a footer, and 10 when no footer view is set or after
        // removeFooterView.
        return getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return VIEW_TYPE_LOAD_MORE_FOOTER;
        }
        return getAdapterItemViewType(position);
    }
}
