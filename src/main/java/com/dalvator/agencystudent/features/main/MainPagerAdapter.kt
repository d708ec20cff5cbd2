/*
 * Supplies the main pager with its fragments from a private list, mData, which getItem, getCount
 * and the base class's lookup hooks all read. Every list change except updateByPosition ends with
 * notifyDataSetChanged so that the pager refreshes its pages.
 */
package com.dalvator.agencystudent.features.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.dalvator.agencystudent.core.base.StudentBaseFragment

import java.util.Collections

class MainPagerAdapter : NavigationFragmentAdapter<StudentBaseFragment?> {

    private val mData = mutableListOf<StudentBaseFragment>()

    /**
     * Copies data into mData; a null list leaves the adapter empty.
     */
    constructor(fragmentManager: FragmentManager, viewPager: ViewPager, data: List<StudentBaseFragment>?) : this(fragmentManager) {
        mData.clear()
        if (data != null) {
            mData.addAll(data)
        }
    }

    constructor(fragmentManager: FragmentManager) : super(fragmentManager)

    override fun getItem(position: Int): Fragment = mData[position]

    override fun getCount(): Int = mData.size

    val currentFragmentItem: StudentBaseFragment? get() = getCurrentPrimaryItem() as? StudentBaseFragment

    fun setNewData(data: ArrayList<StudentBaseFragment>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(sessionItem: StudentBaseFragment) {
        mData.add(sessionItem)
        notifyDataSetChanged()
    }

    fun addData(position: Int, sessionItem: StudentBaseFragment) {
        mData.add(position, sessionItem)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        mData.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * 交换数据
     * @param from   开始位置
     * @param to     结束位置
     */
    fun moveData(from: Int, to: Int) {
        // Swaps rather than shifts: from 0 to 2 on [A, B, C] gives [C, B, A]. Equal indexes return
        // early and skip the refresh.
        if (from == to) {
            return
        }
        Collections.swap(mData, from, to)
        notifyDataSetChanged()
    }

    fun moveDataToFirst(from: Int) {
        // Moves one item to the front and shifts the rest right: from 2 on [A, B, C] gives [C, A,
        // B].
        mData.add(0, mData.removeAt(from))
        notifyDataSetChanged()
    }

    fun updateByPosition(position: Int, sessionItem: StudentBaseFragment) {
        // Out-of-range positions are ignored, and no notifyDataSetChanged is sent from here.
        if (position >= 0 && mData.size > position) {
            mData[position] = sessionItem
            getCachedFragmentByPosition(position)
        }
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    override fun getItemData(position: Int)= if (mData.size > position) mData[position] else null

    override fun dataEquals(oldData: StudentBaseFragment?, newData: StudentBaseFragment?) = oldData == newData

    /**
     * Returns -1 for null or for a fragment not in the list, matched by equals.
     */
    override fun getDataPosition(data: StudentBaseFragment?) = if (data == null) -1 else mData.indexOf(data)

    fun getCachedFragmentByPosition(position: Int) = getFragmentByPosition(position) as? StudentBaseFragment
}
