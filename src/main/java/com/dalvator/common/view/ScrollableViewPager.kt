/*
 * A ViewPager with touch handling turned off: it never intercepts or consumes touches, so swipes
 * don't change pages, and events go to its children or back up to the parent.
 */
package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ScrollableViewPager : ViewPager {

    constructor(context: Context)
            : super(context, null)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
