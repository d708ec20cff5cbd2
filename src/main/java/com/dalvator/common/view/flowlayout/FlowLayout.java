/*
 * setAdapter rebuilds the children from the adapter; onMeasure and onLayout then walk them in the
 * same order, skip GONE ones and use the same wrapping test, so each measured line matches where
 * its items are placed. A line breaks only after it already holds an item, so an item wider than
 * the row still gets a line of its own instead of an empty line before it. onLayout places
 * children by the sizes measureChild stored, so it relies on a measure pass first.
 */
package com.dalvator.common.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * desc: 流式布局 — lays its items out left to right and starts a new line when the next item does
 * not fit; widthSpace pixels between items of a line, heightSpace pixels between lines.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Both gaps are cast to int at each use, so fractions of a pixel are dropped: 8.6 becomes 8.
     */
    private final float widthSpace;
    private final float heightSpace;

    public FlowLayout(Context context, float widthSpace, float heightSpace) {
        super(context);
        this.widthSpace = widthSpace;
        this.heightSpace = heightSpace;
    }

    /**
     * Replaces the items with the adapter's.
     */
    public void setAdapter(FlowLayoutAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width sets no limit, so every item stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The gap goes only between items: lineWidth 100, gap 8 and w 50 give 158, while a
            // line's first item adds just its own width.
            int widthWithChild = lineWidth == 0 ? w : lineWidth + (int) widthSpace + w;
            if (lineWidth > 0 && widthWithChild > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + (int) heightSpace;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = widthWithChild;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // The last line is never closed inside the loop, so it is counted here; with no visible
        // children the size is just the padding.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as onMeasure, measured to the right edge: x already holds the gap after
            // the previous item, so x + w past maxRight means the line with this item is too wide.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + (int) heightSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + (int) widthSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
