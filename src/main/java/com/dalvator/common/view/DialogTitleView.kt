/*
 * Builds a fixed-height dialog title bar from an inflated layout, with a centred title, an
 * optional right-hand text or image button, a left back arrow or left text, and a bottom divider.
 * The XML constructors first read styled attributes into the string and divider fields, and then
 * initView applies them to the inflated children. The public setters change those children
 * afterwards and attach click callbacks. The bare-context constructor skips attribute reading, so
 * the title starts empty, the side texts stay hidden and the divider is shown.
 */
package com.dalvator.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.utils.DisplayUtils

class DialogTitleView : RelativeLayout {

    /**
     * Defaults used only by the one-argument constructor. initAttr overwrites them with null when
     * an attribute is absent, which the empty checks in initView treat as "not set".
     */
    private var mTitleStr: String? = ""
    private var mRightBtnStr: String? = ""
    private var mLeftBtnStr: String? = ""

    private var mIsDividerShow = true
    private var mDivider: View? = null
    private var mTitleView: TextView? = null
    private var mRightImageView: ImageView? = null
    private var mRightTextView: TextView? = null
    private var mBackImgView: ImageView? = null
    private var mLeftTextView: TextView? = null

    private var mContentView: View? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    /**
     * initAttr must run before initView, because initView copies the fields that initAttr fills.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        initAttr(context, attrs)
        initView()
    }

    private fun initView() {
        // The layout is inflated with no parent, so its root layout params are dropped and set
        // explicitly below: full width, 44dp high.
        mContentView =
            LayoutInflater.from(context).inflate(R.layout.view_dialog_title, null)
        mContentView!!.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.dp2px(context, 44f)
        )

        mTitleView = mContentView!!.findViewById(R.id.title_textView)
        mTitleView!!.text = mTitleStr

        mRightImageView = mContentView!!.findViewById(R.id.rightImageView)
        mRightTextView = mContentView!!.findViewById(R.id.right_textView)
        // Right text is shown only for a non-empty attribute value, so null and "" both keep its
        // layout default.
        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightTextView!!.text = mRightBtnStr
            mRightTextView!!.visibility = View.VISIBLE
        }

        //两种返回方式:点击返回箭头、点击左上角文字
        mBackImgView = mContentView!!.findViewById(R.id.back_imageView)
        mLeftTextView = mContentView!!.findViewById(R.id.left_textView)
        // A left text replaces the back arrow. The arrow is set to GONE, so a listener from
        // setOnBackClickListener can then never be clicked.
        if(!TextUtils.isEmpty(mLeftBtnStr)){
            mLeftTextView!!.text = mLeftBtnStr
            mLeftTextView!!.visibility = View.VISIBLE
            mBackImgView!!.visibility = View.GONE
        }

        mDivider = mContentView!!.findViewById(R.id.divider)
        showDivider(mIsDividerShow)

        // The inflated tree becomes this view's only child, added after all children are
        // configured.
        addView(mContentView)
    }

    private fun initAttr(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialogTitleView)
        typedArray.let {
            mIsDividerShow =
                typedArray.getBoolean(R.styleable.DialogTitleView_dialog_isDivideShow, true)
            mTitleStr = typedArray.getString(R.styleable.DialogTitleView_dialog_title_text)
            mRightBtnStr = typedArray.getString(R.styleable.DialogTitleView_dialog_right_text)
            mLeftBtnStr = typedArray.getString(R.styleable.DialogTitleView_dialog_left_text)
        }
    }

    /**
     * Reveals the right image, sets its drawable and routes clicks to the listener. This is
     * independent of the right text view.
     */
    fun setRightImageListener(imageResId:Int,listener:() -> Unit) {
        mRightImageView?.apply {
            beVisible()
            setImageResource(imageResId)
            setOnClickListener {
                listener()
            }
        }
    }

    fun setOnBackClickListener(listener: () -> Unit){
        mBackImgView?.setOnClickListener { listener() }
    }

    fun setLeftTextViewClickListener(listener: () -> Unit){
        mLeftTextView?.setOnClickListener { listener() }
    }

    fun setTitle(titleStr: String?) {
        mTitleView?.text = titleStr
    }

    /**
     * Integer overloads take string resource ids and are resolved by TextView.setText.
     */
    fun setTitle(titleStrRes: Int){
        mTitleView?.setText(titleStrRes)
    }

    /**
     * Forces the right text visible even if the attribute left it hidden, which
     * setOnRightBtnClickListener depends on.
     */
    fun setRightTitle(titleStr:String){
        mRightTextView?.visibility = View.VISIBLE
        mRightTextView?.text = titleStr
    }

    fun setRightTitle(resId:Int){
        mRightTextView?.visibility = View.VISIBLE
        mRightTextView?.setText(resId)
    }

    fun showDivider(isShow: Boolean) {
        if (isShow) {
            mDivider?.visibility = View.VISIBLE
        } else {
            mDivider?.visibility = View.GONE
        }
    }

    /**
     * The listener is attached only if the right text is already visible, through the attribute or
     * setRightTitle. Calling this first does nothing and does not retry later.
     */
    fun setOnRightBtnClickListener(listener: () -> Unit) {
        if (mRightTextView?.visibility == View.VISIBLE) {
            mRightTextView?.setOnClickListener {
                listener()
            }
        }
    }

}
