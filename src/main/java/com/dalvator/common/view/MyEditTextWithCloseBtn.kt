/*
 * EditText that shows a 16dp close icon at its right edge while it holds text and clears the text
 * when that area is tapped. A TextWatcher toggles the icon through setCloseVisiable after every
 * change, and onTouchEvent detects taps in the icon area. mIsAlwaysHideClose suppresses both the
 * icon and the clearing.
 */
package com.dalvator.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils

open class MyEditTextWithCloseBtn : AppCompatEditText {

    /**
     * Bounds are fixed at 16dp square, and setCompoundDrawables draws it at these bounds.
     */
    lateinit var mCloseDrawable: Drawable

    /**
     * Set on ACTION_DOWN inside the icon area and read on the following ACTION_UP.
     */
    var mIsCloseTouch = false

    private val mContext: Context

    private var mIsAlwaysHideClose = false

    constructor(context: Context) : super(context) {
        mContext = getContext()
        initDrawable()
        setCloseVisiable(false)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = getContext()
        initDrawable()
        setCloseVisiable(false)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = getContext()
        initDrawable()
        setCloseVisiable(false)
        initListener()
    }


    private fun initDrawable() {
        mCloseDrawable = mContext.getDrawable(R.drawable.btn_close_in_edittext)!!
        mCloseDrawable.setBounds(
                0,
                0,
                DisplayUtils.dp2px(mContext, 16f),
                DisplayUtils.dp2px(mContext, 16f)
        )
        // 默认设置隐藏图标
        mCloseDrawable.setVisible(false, false)
    }


    private fun initListener() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    setCloseVisiable(false)
                } else {
                    setCloseVisiable(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * The icon change applies only on the next setCloseVisiable call, which normally comes from
     * the next text change. The flag also blocks clearing on ACTION_UP.
     */
    fun setIsAlwaysHideClose(isAlwaysHideClose: Boolean) {
        mIsAlwaysHideClose = isAlwaysHideClose
    }

    fun setCloseVisiable(visiable: Boolean) {
        // 如果设置的是隐藏按钮的就全部隐藏
        if (mIsAlwaysHideClose) {
            setCompoundDrawables(null, null, null, null)
            return
        }
        if (visiable) {
            setCompoundDrawables(null, null, mCloseDrawable, null)
        } else {
            setCompoundDrawables(null, null, null, null)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mIsCloseTouch = false
                // The hit test uses the drawable's intrinsic width. Example: measured width 600,
                // right padding 20 and intrinsic width 48 make any x above 532 a close tap. The
                // DOWN is consumed here, so super never sees it.
                if (event.x > measuredWidth - paddingRight - mCloseDrawable.intrinsicWidth) {
                    mIsCloseTouch = true
                    return true
                }
            }
            MotionEvent.ACTION_UP ->
                if (mIsCloseTouch && !mIsAlwaysHideClose) {
                    // Clearing fires the TextWatcher, which hides the icon again.
                    setText("")
                }

        }
        // After clearing, the UP event still reaches super, as do all events not consumed above.
        return super.onTouchEvent(event)
    }

}
