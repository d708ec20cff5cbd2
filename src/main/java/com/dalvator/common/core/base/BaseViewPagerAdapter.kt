/*
 * Adapts a list for a ViewPager, building each page through the subclass's onCreateView and
 * remembering which page the pager marks as primary. setData replaces the list and calls
 * notifyDataSetChanged, which stores the new item count in mChildCount before the pager asks
 * getItemPosition about each live page. Subclasses supply only onCreateView, since the other
 * adapter callbacks are final.
 */
package com.dalvator.common.core.base

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter that creates one view per data item and recreates all pages on data change.
 */
abstract class BaseViewPagerAdapter(private var list: ArrayList<out Any>? = null) : PagerAdapter() {
    private var mCurrView: View? = null

    /**
     * Set to the item count on every data change and counted down by getItemPosition; it never
     * drops below zero.
     */
    private var mChildCount = 0

    private var mCurrPosition: Int? = null


    final override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }



    fun setData(list: ArrayList<out Any>?) {
        this.list = list
        notifyDataSetChanged()
    }

    fun <T> getData(): ArrayList<T>? {
        return try {
            // Unchecked cast: generics are erased at runtime, so a wrong T is not caught here and
            // fails later where the elements are used.
            list as ArrayList<T>?
        } catch (e: Exception) {
            null
        }
    }

    fun <T> getCurrentData(): T? {
        // Returns null until setPrimaryItem has recorded a position.
        return getData<T>()?.run { if (null != mCurrPosition) this[mCurrPosition!!] else null }
    }

    final override fun getCount(): Int {
        return list?.size ?: 0
    }

    final override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = list?.get(position)
        if (item != null) {
            val view = onCreateView(position, item)
            container.addView(view)
            return view
        }
        // A null item still yields a view, a blank one that is not added to the container, so the
        // pager gets an object for that position.
        return View(container.context)
    }

    final override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    final override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        // 记录当前显示的页面及其位置
        if (any is View) {
            mCurrView = any
            mCurrPosition = position
        }
    }

    fun getCurrentItemView(): View? {
        return mCurrView
    }


    final override fun notifyDataSetChanged() {
        mChildCount = count
        super.notifyDataSetChanged()
    }

    /**
     * Every call returns POSITION_NONE because mChildCount is never negative, so after a data
     * change the pager destroys each existing page and instantiates it again from the new list.
     */
    final override fun getItemPosition(any: Any): Int {
        if (mChildCount > 0) {
            mChildCount--
            return PagerAdapter.POSITION_NONE
        } else if (mChildCount == 0) {
            mChildCount = 0
            return PagerAdapter.POSITION_NONE
        }
        return super.getItemPosition(any)
    }

    abstract fun onCreateView(position: Int, dataBean: Any): View
}
