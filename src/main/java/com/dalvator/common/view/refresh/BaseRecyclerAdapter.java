/*
 * Extends the refresh library's recycler adapter so every subclass gets a MyRefreshFootView,
 * created in the constructor, as its load-more footer. setEmptyMarkRes passes an icon id and text
 * straight to that footer.
 */
package com.dalvator.common.view.refresh;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends com.dalvator.lib_refresh.refreshview.recyclerview.BaseRecyclerAdapter<VH> {
    private MyRefreshFootView mFooter;
    private Context mcontext;

    public BaseRecyclerAdapter(Context context){
        mcontext = context;
        mFooter = new MyRefreshFootView(mcontext);
        setCustomLoadMoreView(mFooter);
    }

    public MyRefreshFootView getFootView() {
        return mFooter;
    }

    public void setEmptyMarkRes(int icoId, String text){
        mFooter.setEmptyMarkRes(icoId, text);
    }
}
