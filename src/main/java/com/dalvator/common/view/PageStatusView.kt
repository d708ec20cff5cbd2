/*
 * Overlays a status layout, here an empty-state image with text, on top of an activity's content
 * frame. Each instance inflates the layout once without attaching it. showEmpty fills it in and
 * show adds it to android.R.id.content, while hide removes it and then runs cancelCallback.
 */
package com.dalvator.common.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.extensions.loadFromUrl

class PageStatusView {

    val activity: Activity
    private val contentView: ViewGroup
    private val mContentView: View

    var cancelCallback: (() -> Unit)? = null

    constructor(activity: Activity) {
        this.activity = activity
        contentView = activity.findViewById(android.R.id.content)
        mContentView = LayoutInflater.from(activity).inflate(R.layout.page_status_view, contentView, false)
        // Setting a click listener makes the empty view clickable, so taps on it are consumed
        // instead of reaching the content underneath.
        mContentView.findViewById<LinearLayout>(R.id.emptyView).setOnClickListener {  }
    }

    companion object {
        /**
         * Builds a new instance on every call rather than reusing one.
         */
        fun getInstance(activity: Activity): PageStatusView {
            return PageStatusView(activity)
        }
    }

    fun showEmpty(imageId: Int, emptyText: String) {
        mContentView.findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        mContentView.findViewById<ImageView>(R.id.emptyImageView).loadFromUrl(imageId)
        mContentView.findViewById<TextView>(R.id.emptyTextView).text = emptyText
        show()
    }

    /**
     * Adds the status layout to the activity's content view if it isn't there yet and brings it to the front.
     */
    private fun show() {
        // Checking for the layout first keeps repeated show calls from adding it twice, which
        // addView would reject because the view would already have a parent.
        if (contentView.findViewById<View>(R.id.emptyView) == null) {
            contentView.addView(mContentView)
        }
        mContentView.visibility = View.VISIBLE
        mContentView.bringToFront()
    }

    fun hide() {
        // Removal and cancelCallback happen only while the layout is attached, so calling hide
        // when nothing is shown does nothing.
        if (isShowing()) {
            contentView.removeView(mContentView)
            cancelCallback?.invoke()
        }
    }

    private fun isShowing(): Boolean {
        return mContentView.parent != null
    }

}
