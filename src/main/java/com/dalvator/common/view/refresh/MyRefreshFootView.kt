/*
 * Serves as the load-more footer for XRefreshView. It inflates one content layout, adds it as its
 * only child, and switches among a text label, a loading row and an empty-state group as the
 * refresh view calls the IFooterCallBack state methods. The empty mark sets the content height to
 * the parent's height. Otherwise the content is held at a fixed 100dp height.
 */
package com.dalvator.common.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.R
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.lib_refresh.refreshview.XRefreshView
import com.dalvator.lib_refresh.refreshview.callback.IFooterCallBack

class MyRefreshFootView : LinearLayout, IFooterCallBack {
    private lateinit var mContentView: View
    private lateinit var mRefreshTextView: TextView
    private lateinit var mRefreshingTV: TextView
    private lateinit var mRefreshingLayout: LinearLayout
    private lateinit var mEmptyGroup: LinearLayout
    /**
     * Pixel value of 100dp, used as the content height whenever the empty mark is turned off.
     */
    private val mNoEmptyHeight=DisplayUtils.dp2px(context, 100f)
    private var showing = true
    /**
     * Starts as null so that the first showEmptyMark call in initView, with false, passes the
     * equality check and sets up the non-empty layout.
     */
    private var mIsShowEmpty:Boolean?=null

    constructor(context: Context) : super(context){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView(context)
    }

    private fun initView(context: Context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_myrefresh_foot, null)
        // The width is fixed to the screen width in pixels and the height wraps the content, so
        // the footer spans the screen whatever the width of its parent.
        mContentView.layoutParams = RelativeLayout.LayoutParams(DisplayUtils.getScreenWidthPixels(context), ViewGroup.LayoutParams.WRAP_CONTENT)
        mRefreshTextView = mContentView.findViewById(R.id.refresh)
        mRefreshingTV = mContentView.findViewById(R.id.refreshingTV)
        mRefreshingLayout = mContentView.findViewById(R.id.refreshing)
        mEmptyGroup=mContentView.findViewById(R.id.emptyLayout)
        (mContentView.findViewById<ImageView>(R.id.loadiing)).loadGif(R.drawable.loading)
        addView(mContentView)
        // initView ends in the non-empty state: content 100dp tall, label visible, loading row and
        // empty group gone.
        show(true)
        showEmptyMark(false)
    }

    override fun onReleaseToLoadMore() {}

    /**
     * Called when auto load-more is off, so a tap on the label starts the load through
     * xRefreshView; each call replaces the earlier listener.
     */
    override fun callWhenNotAutoLoadMore(xRefreshView: XRefreshView) {
        mRefreshTextView.visibility = View.VISIBLE
        mRefreshingLayout.visibility = View.GONE
        mRefreshTextView.setOnClickListener {
            xRefreshView.notifyLoadMore()
        }
        show(true)
    }

    override fun onStateReady() {
        mRefreshTextView.visibility = View.GONE
        mRefreshingLayout.visibility = View.GONE
        show(true)
    }

    override fun onStateRefreshing() {
        mRefreshTextView.visibility = View.GONE
        mRefreshingLayout.visibility = View.VISIBLE
        mRefreshingTV.text="正在加载"
        show(true)
    }

    /**
     * When hideFooter is false nothing changes, and the footer keeps whatever state the last
     * callback set.
     */
    override fun onStateFinish(hideFooter: Boolean) {
        if (hideFooter) {
            mRefreshTextView.text="加载完成"
            mRefreshTextView.visibility = View.VISIBLE
            mRefreshingLayout.visibility = View.GONE
        }
    }

    override fun onStateComplete() {
        mRefreshTextView.text="已无更多数据"
        mRefreshTextView.visibility = View.VISIBLE
        mRefreshingLayout.visibility = View.GONE
        show(true)
    }

    override fun show(show: Boolean) {
        visibility = View.VISIBLE
    }

    override fun isShowing(): Boolean {
        return showing
    }

    /**
     * Reads measuredHeight, so it is 0 until the view has been measured.
     */
    override fun getFooterHeight(): Int {
        return measuredHeight
    }

    // The empty mark stretches the footer to the parent's height; it is only shown once the parent has been laid out
    fun showEmptyMark(isShow:Boolean){
        // Repeated calls with the same value return at once; for example, a second
        // showEmptyMark(false) changes nothing.
        if(mIsShowEmpty==isShow){
            return
        }

        if(isShow){
            if(parent!=null){
                val parent=parent as View
                // With a parent height of 0, mIsShowEmpty is left as it was, so a later
                // showEmptyMark(true) tries again.
                if(parent.height>0){
                    mIsShowEmpty=true
                    mContentView.adjustHeight(parent.height)
                    mRefreshTextView.beGone()
                    mRefreshingLayout.beGone()
                    mEmptyGroup.beVisible()
                }
            }
        }else{
            mIsShowEmpty=false
            mContentView.adjustHeight(mNoEmptyHeight)
            mRefreshTextView.beVisible()
            mRefreshingLayout.beGone()
            mEmptyGroup.beGone()
        }
    }

    /**
     * Changes only the empty-state image and text, which are seen only while the empty group is
     * visible.
     */
    fun setEmptyMarkRes(imageRes:Int,noteStr:String){
        mContentView.findViewById<ImageView>(R.id.emptyIV).setImageResource(imageRes)
        mContentView.findViewById<TextView>(R.id.emptyTV).text=noteStr
    }
}
