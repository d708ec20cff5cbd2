/*
 * Builds a title bar by inflating view_title into this RelativeLayout, with a title, a right-hand
 * text button, a back icon and a divider. The attribute constructors first read XML attributes
 * into fields, and initView then uses those fields to set the initial text and visibility. After
 * that, callers change the bar only through the public setters. All of these setters use safe
 * calls, so they do nothing if initView has not set the views.
 */
package com.dalvator.agencystudent.view

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes

import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback

class TitleView : RelativeLayout {
    private var mContentView: View? = null
    private var mTitleView: TextView? = null
    private var mRightTextView: TextView? = null
    private var mBackImgView: ImageView? = null
    private var mDivider: View? = null

    /**
     * These fields only hold attribute values between initAttr and initView; later changes go
     * straight to the views.
     */
    private var mIsDividerShow: Boolean? = true
    private var mTitleStr: String? = ""
    private var mRightBtnStr: String? = ""
    private var mLeftBtnStr: String? = ""

    /**
     * Without attributes, initAttr is skipped, so the divider shows and the title starts as an
     * empty string.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initAttr(context, attrs)
        initView()
    }

    private fun initView() {
        // Inflating with a null root drops the layout's own root params, so the height is set
        // explicitly from title_bar_height.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_title, null)
        mContentView!!.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.title_bar_height)
        )
        mTitleView = mContentView!!.findViewById(R.id.title_textView)
        mTitleView!!.text = mTitleStr

        mRightTextView = mContentView!!.findViewById(R.id.right_textView)
        // The right text is made visible only when the attribute is non-empty; otherwise it keeps
        // whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightTextView!!.text = mRightBtnStr
            mRightTextView!!.visibility = View.VISIBLE
        }

        mBackImgView = mContentView!!.findViewById(R.id.back_imageView)
        // Any non-empty leftBtnStr hides both the back icon and the title; the string itself is
        // not shown anywhere.
        if (!TextUtils.isEmpty(mLeftBtnStr)) {
            mBackImgView!!.visibility = View.GONE
            mTitleView!!.visibility = View.GONE
        }
        mDivider = mContentView!!.findViewById(R.id.divider)
        // The !! holds because the field starts as true and getBoolean returns a non-null value.
        showDivider(mIsDividerShow!!)

        addView(mContentView)
    }

    private fun initAttr(context: Context, attrs: AttributeSet) {
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        if (ta != null) {
            mIsDividerShow = ta.getBoolean(R.styleable.TitleView_isDividerShow, true)
            mTitleStr = ta.getString(R.styleable.TitleView_titleStr)
            mRightBtnStr = ta.getString(R.styleable.TitleView_rightBtnStr)
            mLeftBtnStr = ta.getString(R.styleable.TitleView_leftBtnStr)
        }
    }

    /**
     * This makes the button visible and sets its text, so it works even when the attribute left it
     * hidden; clicks go through the no-double-click wrapper.
     */
    fun setRightButtonListener(msg: String = "确定", listener: (v: View) -> Unit) {
        mRightTextView?.beVisible()
        mRightTextView?.text = msg
        mRightTextView?.setNoDoubleClickCallback {
            listener(it)
        }
    }

    fun isVisibleRightButton(isVisible: Boolean) {
        if (isVisible) {
            mRightTextView?.beVisible()
        } else {
            mRightTextView?.beGone()
        }
    }

    fun setRightButtonEnable(isEnable: Boolean) {
        mRightTextView?.isEnabled = isEnable
    }

    /**
     * The back icon becomes visible here even if leftBtnStr hid it, and it uses a plain click
     * listener, so repeated taps each call the listener.
     */
    fun setOnBackClickListener(listener: () -> Unit) {
        mBackImgView?.beVisible()
        mBackImgView?.setOnClickListener {
            listener()
        }
    }

    fun setTitle(titleStr: String?) {
        mTitleView?.text = titleStr
    }

    fun setTitle(titleStrRes: Int) {
        mTitleView?.setText(titleStrRes)
    }

    fun setRightTitle(titleStr: String) {
        mRightTextView?.visibility = View.VISIBLE
        mRightTextView?.text = titleStr
    }

    fun setRightTitle(@StringRes resId: Int) {
        mRightTextView?.visibility = View.VISIBLE
        mRightTextView?.setText(resId)
    }

    fun showDivider(isShow: Boolean) {
        if (isShow) mDivider?.visibility = View.VISIBLE
        else mDivider?.visibility = View.GONE
    }

    fun setOnRightBtnClickListener(listener: () -> Unit) {
        // The listener is attached only if the button is visible at call time, so call this after
        // setRightTitle or a rightBtnStr attribute; otherwise it is silently ignored.
        if (mRightTextView != null && mRightTextView!!.visibility == View.VISIBLE) {
            mRightTextView?.setNoDoubleClickCallback {
                listener()
            }
        }
    }
}
