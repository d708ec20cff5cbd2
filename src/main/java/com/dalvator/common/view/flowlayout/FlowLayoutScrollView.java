/*
 * Wraps a FlowLayout in a ScrollView so the flowing children can scroll vertically. The
 * constructor reads the spacing attributes from the FlowLayout styleable and passes them to the
 * FlowLayout it creates. setAdapter and getFlowLayout both delegate to that single inner layout.
 */
package com.dalvator.common.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalvator.common.R;

/**
 * desc: 可滚动的流式布局
 */
public class FlowLayoutScrollView extends ScrollView {
    private Context context;
    private FlowLayout flowLayout;

    public FlowLayoutScrollView(Context context) {
        this(context, null);
    }

    public FlowLayoutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        // Reads width_space and height_space; each defaults to 0 when the attribute is absent, and
        // the TypedArray must be recycled after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        float widthSpace = typedArray.getDimension(R.styleable.FlowLayout_width_space, 0);
        float heightSpace = typedArray.getDimension(R.styleable.FlowLayout_height_space, 0);
        typedArray.recycle();
        flowLayout = new FlowLayout(context, widthSpace, heightSpace);
        // A ScrollView accepts only one direct child, so this FlowLayout is its sole content.
        addView(flowLayout);
    }

    public void setAdapter(FlowLayoutAdapter adapter) {
        flowLayout.setAdapter(adapter);
    }

    public FlowLayout getFlowLayout() {
        return flowLayout;
    }
}
