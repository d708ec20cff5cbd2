package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import com.dalvator.common.view.refresh.MyRefreshHeadView
import com.dalvator.lib_refresh.refreshview.XRefreshView

/**
 * The app's refresh list: an XRefreshView with the app's own header. The load-more footer comes
 * from the list's adapter (com.dalvator.common.view.refresh.BaseRecyclerAdapter).
 */
class MyRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    XRefreshView(context, attrs) {

    init {
        // setCustomHeaderView throws unless the header implements IHeaderCallBack.
        setCustomHeaderView(MyRefreshHeadView(context))
    }

    /**
     * true: more pages may follow, so loading more works again; false: no more pages.
     */
    fun setloadMoreData(hasMoreData: Boolean) {
        // Inverted: XRefreshView takes whether the data is complete. It also sets the footer to
        // complete or to ready.
        setNoMoreData(!hasMoreData)
    }

    /**
     * A listener that needs to override only what it uses.
     */
    open class SimpleXRefreshListener : XRefreshView.XRefreshViewListener {
        override fun onRefresh() {}

        override fun onLoadMore(isSlience: Boolean) {}
    }
}
