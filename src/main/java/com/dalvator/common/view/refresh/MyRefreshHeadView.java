/*
 * Acts as the pull-to-refresh header for the refresh library. initView inflates the header layout
 * and starts a Glide load into the loading image, and each constructor calls it. The state
 * callbacks then switch between a text label and the refreshing group. The normal and ready states
 * show the same release prompt, the refreshing state hides the label, and the finish state shows a
 * completion message whatever the success flag is.
 */
package com.dalvator.common.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.common.R;
import com.dalvator.lib_refresh.refreshview.callback.IHeaderCallBack;

public class MyRefreshHeadView extends RelativeLayout implements IHeaderCallBack {

    private View mContentView;
    private TextView mRefreshTextView;
    private LinearLayout mRefreshing;

    private void initView(){
        // The layout is inflated with a null root, so the root params from the XML are dropped.
        // The next lines set match-parent width and wrap-content height instead (the -1 and -2
        // values).
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_myrefresh_head, null);
        LayoutParams lp = new LayoutParams(-1, -2);
        mContentView.setLayoutParams(lp);
        mRefreshTextView = mContentView.findViewById(R.id.refresh);
        mRefreshing = mContentView.findViewById(R.id.refreshing);
        ImageView ivLoading = mContentView.findViewById(R.id.loadiing);
        // Glide loads the drawable into the loading icon, and the request follows the lifecycle of
        // the host this view belongs to.
        Glide.with(MyRefreshHeadView.this).load(R.drawable.loading).into(ivLoading);
        this.addView(mContentView);
    }

    public MyRefreshHeadView(Context context) {
        super(context);
        initView();
    }

    /**
     * These constructors also call initView, so mRefreshTextView and mRefreshing are set
     * before the state callbacks run.
     */
    public MyRefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyRefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MyRefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Pull progress is ignored, so the header reacts only to state changes.
     */
    @Override
    public void onHeaderMove(double percent, int offsetY, int durationToClose) {

    }

    @Override
    public void onStateNormal() {
        mRefreshTextView.setText("释放立即刷新");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);
    }

    @Override
    public void onStateReady() {
        mRefreshTextView.setText("释放立即刷新");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);
    }

    @Override
    public void onStateRefreshing() {
        mRefreshTextView.setVisibility(GONE);
        mRefreshing.setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish(boolean success) {
        mRefreshTextView.setText("刷新完成");
        mRefreshTextView.setVisibility(VISIBLE);
        mRefreshing.setVisibility(GONE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Returns the measured height, which stays 0 until a measure pass has run.
     */
    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }
}
