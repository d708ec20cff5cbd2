/*
 * Compound LinearLayout that inflates a one-button bottom bar and puts a label into it. The label
 * comes from the XML attribute text. The constructors that take attributes read that attribute
 * before inflating, because initView copies mText only once; the code-only constructor always
 * shows an empty label. There is no setter, so the text cannot change after construction.
 */
package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils

class BottomSingleButtonView:LinearLayout
{
    // Stays empty when the view is built without attributes or when the attribute is absent.
    private var mText: String = ""

    constructor(context: Context):super(context)
    {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs)
    {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int):super(context, attrs, defStyleAttr)
    {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int):super(context, attrs, defStyleAttr, defStyleRes)
    {
        initAttr(context, attrs)
        initView()
    }


    private fun initView()
    {
        // Inflated with no parent, so the XML root's layout parameters are dropped and replaced
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.view_bottom_single_button, null)

        // -1 is MATCH_PARENT for the width; the height is 50 dp converted to pixels.
        val layoutParams = RelativeLayout.LayoutParams(-1, DisplayUtils.dp2px(context, 50F))

        view.findViewById<TextView>(R.id.bottomViewTextView).text = mText

        view.layoutParams = layoutParams
        addView(view)
    }


    private fun initAttr(context: Context, attrs: AttributeSet)
    {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomSingleButtonView)

        typedArray?.apply {
            // A missing text attribute falls back to an empty string.
            mText = getString(R.styleable.BottomSingleButtonView_text) ?: ""
        }
    }
}
