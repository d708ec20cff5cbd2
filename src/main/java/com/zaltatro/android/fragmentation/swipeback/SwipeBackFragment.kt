package com.zaltatro.android.fragmentation.swipeback

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base fragment of the fragment stack: keeps its host activity in _mActivity and reports when it
 * becomes visible to the user (resumed and not hidden) or stops being so.
 */
open class SwipeBackFragment : Fragment() {

    protected lateinit var _mActivity: FragmentActivity

    private var swipeBackEnable = false
    private var supportVisible = false

    /** Whether the fragment is visible to the user now (resumed and not hidden). */
    val isSupportVisible: Boolean
        get() = supportVisible

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws if the host is not a FragmentActivity. _mActivity must not be read before
        // onAttach.
        _mActivity = context as FragmentActivity
    }

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
    }

    /** The swipe-back frame around the content; the content itself is the view here. */
    fun attachToSwipeBack(view: View): View = view

    override fun onResume() {
        super.onResume()
        // A fragment resumed while hidden stays invisible until it is shown.
        if (!isHidden) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        // A pause always makes the fragment invisible.
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing or hiding counts only while resumed; onResume reports the rest.
        if (isResumed) dispatchSupportVisible(!hidden)
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        // Each change is reported once, so repeated calls with the same state do nothing.
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
    }

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}
}
