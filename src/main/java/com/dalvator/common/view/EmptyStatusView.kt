/*
 * Shows an empty-content or error placeholder over a list area, with an optional image, a message
 * and a retry control. The constructors chain into one init that merges the layout into this
 * ConstraintLayout and caches its children. showEmpty and hide toggle both this view and the inner
 * empty view. showError only changes the text and the retry control, so the placeholder must
 * already be visible.
 */
package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes

class EmptyStatusView: ConstraintLayout{

    private lateinit var retryTextView: TextView
    private lateinit var retryLayout: LinearLayout
    private lateinit var emptyTextView: TextView
    private lateinit var emptyImageView: ImageView
    private lateinit var mEmptyView: View

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    /**
     * Only the three-argument constructor calls init, and the other two delegate to it, so every
     * instance inflates its children exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init(context)
    }

    private fun init(context: Context) {
        // attachToRoot=true adds the layout's views directly to this layout, so findViewById below
        // searches this view.
        LayoutInflater.from(context).inflate(R.layout.view_empty_status,this,true)
        mEmptyView = findViewById(R.id.emptyView)
        emptyTextView = findViewById(R.id.emptyTextView)
        emptyImageView = findViewById(R.id.emptyImageView)
        retryTextView = findViewById(R.id.retryTextView)
        retryLayout = findViewById(R.id.retryLayout)
        setBackgroundColor(context.getColorExt(R.color.color_background))
    }

    fun showError(netErrorMessage: String? = null, onRetryClicked: (() -> Unit)? = null){
        // Retry text is only ever made visible here. A null callback leaves its current visibility
        // unchanged.
        onRetryClicked?.let { retryTextView.beVisible() }
        if (!netErrorMessage.isNullOrEmpty()){
            emptyTextView.text = netErrorMessage
        }
        // The retry layout's click handler is replaced on every call. With a null callback, taps
        // do nothing.
        retryLayout.setNoDoubleClickCallback {
            onRetryClicked?.invoke()
        }

    }


    fun showEmpty(
        imageId: Int?=R.drawable.icon_empty_tree,
        emptyText: String = "暂无内容",
        textColor:Int = R.color.color_black4,
        viewBackgroundColor:Int = R.color.white,
        netErrorMessage: String? = null,
        onRetryClicked: (() -> Unit)? = null){
        visibility = View.VISIBLE
        mEmptyView.visibility = View.VISIBLE
        // A null imageId hides the image. Otherwise the resource id goes to loadFromUrl.
        imageId?.let {
            emptyImageView.beVisible()
            emptyImageView.loadFromUrl(it)
        }?: kotlin.run {
            emptyImageView.beGone()
        }
        onRetryClicked?.let { retryTextView.beVisible() }
        // A null or empty error message falls back to emptyText. For example, netErrorMessage ""
        // shows emptyText, while "timeout" shows "timeout".
        if (netErrorMessage.isNullOrEmpty()
        ){
            emptyTextView.text = emptyText
        }else{
            emptyTextView.text = netErrorMessage
        }

        // textColor and viewBackgroundColor are color resource ids, resolved by the extension
        // functions.
        emptyTextView.setTextColorRes(textColor)
        setBackgroundColor(context.getColorExt(viewBackgroundColor))
        retryLayout.setNoDoubleClickCallback {
            onRetryClicked?.invoke()
        }

    }

    fun hide(){
        visibility = View.GONE
        mEmptyView.visibility = View.GONE
    }

    /**
     * The click goes to the inner empty view, so taps on this view's own background outside it do
     * not reach the callback.
     */
    fun setOnEmptyClickListener(callback: (view: View) -> Unit){
        mEmptyView.setOnClickListener(callback)
    }


    fun setEmptyText(text: String){
        emptyTextView.text = text
    }

}
