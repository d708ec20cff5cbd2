/*
 * Keeps ViewPager pages as fragments paired with their data item, so pages can move or drop out
 * when the data changes instead of all being recreated. instantiateItem and destroyItem queue adds
 * and removes in one shared FragmentTransaction that finishUpdate commits, and destroyItem keeps
 * each removed fragment's saved state by position for reuse. getItemPosition compares each page's
 * stored data with the subclass's current data and records a new slot, and notifyDataSetChanged or
 * the next instantiateItem then reshuffles the cache to match. saveState and restoreState carry
 * the saved states and the added fragments across a restore.
 */
package com.dalvator.agencystudent.features.main

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * Subclasses supply fragments and data by position; dataEquals decides whether a page's data
 * changed and getDataPosition maps old data to its new slot.
 */
abstract class NavigationFragmentAdapter<T>(
    private val mFragmentManager: FragmentManager
) : PagerAdapter() {

    private val TAG = "NavigationFrgAdapt"
    private val DEBUG = false

    /**
     * Indexed by page position; an entry is null when the page was never saved or was not added
     * when destroyed.
     */
    private val mSavedState = ArrayList<Fragment.SavedState?>()
    /**
     * Set by getItemPosition so the cache is rebuilt once after a round of position checks rather
     * than once per item.
     */
    private var mNeedProcessCache: Boolean = false
    private var mCurTransaction: FragmentTransaction? = null
    /**
     * Indexed by page position; an entry's own position can differ from its index until
     * checkProcessCacheChanged moves it.
     */
    private var mItemInfos = ArrayList<ItemInfo<T>?>()
    protected var mCurrentPrimaryItem: Fragment? = null

    protected fun getCachedItem(position: Int): Fragment? {
        return if (mItemInfos.size <= position) null else mItemInfos[position]?.fragment
    }

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Do we already have this fragment?
        val info = if (mItemInfos.size <= position) null else mItemInfos[position]
        if (info != null) {
            // A cached item still at its own slot is reused as is; one whose position was changed
            // means the cache is stale, so it is rebuilt before a fresh fragment is made.
            if (info.position == position) {
                return info
            }
            checkProcessCacheChanged()
        }

        val fragment = getItem(position)

        if (DEBUG) Log.v(TAG, "Adding item #$position: f=$fragment")
        // State kept by destroyItem for this slot is handed to the new fragment so it resumes
        // where the earlier one left off.
        if (mSavedState.size > position) {
            val fss = mSavedState[position]
            if (fss != null) {
                fragment.setInitialSavedState(fss)
            }
        }

        while (mItemInfos.size <= position) {
            mItemInfos.add(null)
        }
        // New pages start hidden; setPrimaryItem turns menu and visibility on only for the page in
        // front.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        val item = ItemInfo<T>(fragment, getItemData(position),position)
        mItemInfos[position] = item
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        // Queued only; the add takes effect when finishUpdate commits.
        mCurTransaction!!.add(container.id, fragment)

        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val info = obj as ItemInfo<T>

        if (DEBUG) Log.v(TAG, "Removing item #$position: f=$obj v=${info.fragment.view}")

        while (mSavedState.size <= position) {
            mSavedState.add(null)
        }
        // Only an added fragment has state to save; otherwise the slot is cleared so a later
        // instantiateItem starts fresh.
        mSavedState[position] = if (info.fragment.isAdded) mFragmentManager.saveFragmentInstanceState(info.fragment) else null
        mItemInfos[position] = null

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        mCurTransaction!!.remove(info.fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = (obj as? ItemInfo<T>)?.fragment
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.userVisibleHint = false
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true)
                fragment.userVisibleHint = true
            }
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Runs the queued adds and removes at once; allowing state loss avoids an exception when
        // this runs after the host's state was saved.
        mCurTransaction?.commitNowAllowingStateLoss()
        mCurTransaction = null
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as? ItemInfo<T>)?.fragment?.view === view
    }

    override fun getItemPosition(obj: Any): Int {
        mNeedProcessCache = true

        val item = obj as ItemInfo<T>
        val index = mItemInfos.indexOf(item)
        if (index >= 0) {
            val newData = item.data

            // For example, if slot 1 held data A but getItemData(1) now returns B and
            // getDataPosition(A) is 3, the item's position becomes 3 and 3 is returned; if A is
            // gone, -2 (PagerAdapter.POSITION_NONE) is stored and returned so the pager destroys
            // that page.
            if (!dataEquals(newData,getItemData(index))) {
                val realItem = mItemInfos[index]
                val newIndex = getDataPosition(newData)
                val newPosition = if (newIndex >= 0) newIndex else -2
                realItem?.position = newPosition

                return newPosition
            }
        }
        return POSITION_UNCHANGED
    }

     override fun notifyDataSetChanged() {
         super.notifyDataSetChanged()
         checkProcessCacheChanged()
    }

    // Rebuilds the cache so every item sits at the position assigned in getItemPosition
    private fun checkProcessCacheChanged(){
        if (!mNeedProcessCache){
            return
        }
        mNeedProcessCache = false

        val temp = ArrayList<ItemInfo<T>?>(mItemInfos.size)
        for (index in 0 .. mItemInfos.size - 1){
            temp.add(null)
        }
        for (item in mItemInfos){
            // Items marked -2 are left out, so they leave the cache; if two items claim the same
            // slot, the later one in the old list wins.
            if (item == null || item.position < 0){
                continue
            }
            // A moved item may point past the old size, so the new list grows to fit it.
            while (temp.size <= item.position){
                temp.add(null)
            }
            temp[item.position] = item
        }
        mItemInfos = temp
    }

    abstract fun dataEquals(oldData: T?, newData: T?):Boolean

    abstract fun getItemData(position:Int):T

    abstract fun getDataPosition(data: T?):Int

    abstract fun getItem(position: Int): Fragment

    override fun saveState(): Parcelable? {
        var state: Bundle? = null
        // Saved states go under "states" and each added fragment under "f" plus its slot index,
        // which restoreState parses back.
        if (mSavedState.size > 0) {
            state = Bundle()
            val fss = arrayOfNulls<Fragment.SavedState?>(mSavedState.size)
            mSavedState.toArray(fss)
            state.putParcelableArray("states", fss)
        }
        val N = mItemInfos.size
        for (i in 0 until N) {
            val item = mItemInfos[i]
            val f = item?.fragment
            if (f?.isAdded == true) {
                if (state == null) {
                    state = Bundle()
                }
                val key = "f$i"
                mFragmentManager.putFragment(state, key, f)
            }
        }
        return state
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        if (state != null) {
            val bundle = state as Bundle
            bundle.classLoader = loader
            val fss = bundle.getParcelableArray("states")
            mSavedState.clear()
            mItemInfos.clear()

            if (fss != null) {
                for (i in fss.indices) {
                    mSavedState.add(fss[i] as Fragment.SavedState?)
                }
            }
            val keys = bundle.keySet()
            for (key in keys) {
                if (key.startsWith("f")) {
                    // The rest of the key after "f" is the slot index that saveState wrote.
                    val index = key.substring(1).toInt()
                    val f = mFragmentManager.getFragment(bundle, key)
                    if (f != null) {
                        while (mItemInfos.size <= index) {
                            mItemInfos.add(null)
                        }
                        f.setMenuVisibility(false)
                        // The data is read again from the subclass at the saved index, so it
                        // reflects the current data set rather than what the page showed before.
                        val item = ItemInfo<T>(f, getItemData(index), index)
                        mItemInfos[index] = item
                    } else {
                        Log.w(TAG, "Bad fragment at key $key")
                    }
                }
            }
        }
    }

    class ItemInfo<D>(
        var fragment: Fragment,
        var data: D,
        var position:Int
    )

    protected fun getCurrentPrimaryItem(): Fragment? {
        return mCurrentPrimaryItem
    }

    protected fun getFragmentByPosition(position:Int):Fragment?{
        // Unlike getCachedItem, a negative position also returns null instead of failing.
        return if (position < 0 || position >= mItemInfos.size) null else mItemInfos[position]?.fragment
    }
}
