/*
 * A title bar that inflates its own layout at a fixed height and adds it as its only child, after
 * reading optional XML attributes for the title, the left and right texts and the divider. The
 * constructors that receive attributes call initAttr before initView, because initView builds its
 * initial state from the fields initAttr fills. The public setters then switch the left side
 * between a back icon and a text, with the title moving to the centred view when the text is used.
 * They also switch the right side among an image, a text and a button.
 */
package com.dalvator.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setLRPadding
import com.dalvator.common.extensions.setMarginRight
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTBPadding
import com.dalvator.common.utils.DisplayUtils

/**
 * 带有返回键、标题、右边的文字的自定义控件
 */
class TitleView : RelativeLayout {
    /**
     * Root of the inflated layout; every child view below is looked up inside it.
     */
    private var mContentView: View? = null
    /**
     * Stays non-null: it starts true and is only overwritten by getBoolean, so the unwrap in
     * initView holds.
     */
    private var mIsDividerShow: Boolean? = true
    /**
     * getString returns null when the attribute is absent, so these may become null;
     * TextUtils.isEmpty treats null like an empty string.
     */
    private var mTitleStr: String? = ""
    private var mRightBtnStr: String? = ""
    private var mLeftBtnStr: String? = ""
    private var mTitleView: TextView? = null
    private var mMidTitleView: TextView? = null
    private var mRightImageView: ImageView? = null
    /**
     * Assigned in initView, which every constructor calls, so it is ready before any public method
     * runs.
     */
    private lateinit var rightSecondIV: ImageView
    private var mRightTextView: TextView? = null
    private lateinit var mRightButton: Button
    private var mBackImgView: ImageView? = null
    private var mLeftTextView: TextView? = null
    private var mDivider: View? = null

    /**
     * Without attributes all defaults apply: divider shown, empty title, and the right and left
     * texts left as the layout declares them.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // initAttr must come first, or initView would apply the defaults instead of the XML
        // values.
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
        // With a null root the layout's own root params are ignored, so explicit params are set
        // just below.
        mContentView = LayoutInflater.from(context)
            .inflate(R.layout.view_title, null)
        // Full width and a height taken from the title_bar_height dimension, whatever height the
        // parent asks for.
        val layoutParams: ViewGroup.LayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelOffset(R.dimen.title_bar_height)
        )
        mContentView!!.layoutParams = layoutParams
        mTitleView = mContentView!!.findViewById(R.id.title_textView)
        mMidTitleView = mContentView!!.findViewById(R.id.mid_title_textView)
        mTitleView!!.text = mTitleStr
        mMidTitleView!!.text = mTitleStr
        mRightImageView = mContentView!!.findViewById(R.id.rightImageView)
        mRightTextView = mContentView!!.findViewById(R.id.right_textView)
        mRightButton = mContentView!!.findViewById(R.id.rightButton)
        rightSecondIV = mContentView!!.findViewById(R.id.rightSecondIV)
        // The right text is shown only when a right_text attribute gave a non-empty string.
        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightTextView!!.text = mRightBtnStr
            mRightTextView!!.visibility = View.VISIBLE
        }
        mBackImgView = mContentView!!.findViewById(R.id.back_imageView)
        mLeftTextView = mContentView!!.findViewById(R.id.left_textView)
        // Left-text mode hides the back icon and the side title and shows the centred title;
        // setLeftTitle switches the same views.
        if (!TextUtils.isEmpty(mLeftBtnStr)) {
            mLeftTextView!!.text = mLeftBtnStr
            mLeftTextView!!.visibility = View.VISIBLE
            mBackImgView!!.visibility = View.GONE
            mTitleView!!.visibility = View.GONE
            mMidTitleView!!.visibility = View.VISIBLE
        }
        mDivider = mContentView!!.findViewById(R.id.divider)
        showDivider(mIsDividerShow!!)
        addView(mContentView)
    }

    private fun initAttr(context: Context, attrs: AttributeSet) {
        // Values come only from the TitleView styleable; unset attributes keep the fallbacks given
        // in the calls.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        if (typedArray != null) {
            mIsDividerShow =
                typedArray.getBoolean(R.styleable.TitleView_isDivideShow, true)
            mTitleStr = typedArray.getString(R.styleable.TitleView_title_text)
            mRightBtnStr = typedArray.getString(R.styleable.TitleView_right_text)
            mLeftBtnStr = typedArray.getString(R.styleable.TitleView_left_text)
        }
    }

    /**
     * 设置title右边图标监听
     */
    fun setRightImageListener(imageResId: Int, listener: (ImageView) -> Unit): ImageView? {
        // The return inside let leaves the method with the image view; the result is null only
        // when the view was not found.
        return mRightImageView?.let { imageView ->
            imageView.beVisible()
            imageView.setImageResource(imageResId)
            imageView.setOnClickListener({
                listener(imageView)
            })
            return imageView
        }
    }

    fun isVisibleRightImageView(isVisible: Boolean) {
        if (isVisible) mRightImageView?.beVisible()
        else mRightImageView?.beGone()
    }

    /**
     * The button replaces the image and text in the right slot; its label defaults to 确定 when msg
     * is omitted.
     */
    fun setRightButtonListener(msg: String = "确定", listener: (View) -> Unit) {
        mRightImageView?.beGone()
        mRightTextView?.beGone()
        mRightButton.beVisible()
        mRightButton.text = msg
        // The click goes through setNoDoubleClickCallback, not setOnClickListener as on the right
        // image and back icon.
        mRightButton.setNoDoubleClickCallback {
            listener(it)
        }
    }

    fun isVisibleRightButton(isVisible: Boolean) {
        if (isVisible) mRightButton.beVisible()
        else
            mRightButton.beGone()
    }

    fun setRightButtonEnable(isEnable: Boolean) {
        mRightButton.isEnabled = isEnable
    }

    fun setRightImageResource(imageResId: Int) {
        mRightImageView?.setImageResource(imageResId)
    }

    fun adjustRightImageSize(widthDb: Float, heightDb: Float) {
        // Both sizes are given in dp and converted to pixels with DisplayUtils.dp2px before
        // adjustSize is called.
        mRightImageView?.run {
            adjustSize(
                DisplayUtils.dp2px(this@TitleView.context, widthDb),
                DisplayUtils.dp2px(this@TitleView.context, heightDb)
            )
            // Padding is cleared so the image fills the new size, and a 15 dp right margin keeps
            // it off the edge.
            setLRPadding(0, 0)
            setTBPadding(0, 0)
            setMarginRight(DisplayUtils.dp2px(this@TitleView.context, 15f))
        }
    }

    /**
     * 设置返回监听
     */
    fun setOnBackClickListener(listener: () -> Unit) {
        // Back mode hides the left text, but the title views keep their current visibility.
        mBackImgView?.beVisible()
        mLeftTextView?.beGone()
        mBackImgView?.setOnClickListener {
            listener()
        }
    }

    /**
     * Applies imgRes, shows the second right image and sets its guarded click.
     */
    fun setOnRightSecondImageClickListener(imgRes: Int, listener: () -> Unit) {
        // The image is set before the view is shown, so it never appears with an old icon.
        rightSecondIV.setImageResource(imgRes)
        rightSecondIV.beVisible()
        rightSecondIV.setNoDoubleClickCallback {
            listener()
        }
    }

    /**
     * 设置左边文字的点击事件监听
     */
    fun setLeftTextViewClickListener(listener: () -> Unit) {
        // Visibility is left unchanged, so the listener only fires once the left text has been
        // shown.
        mLeftTextView?.setOnClickListener {
            listener()
        }
    }

    /**
     * 设置标题的文本内容
     */
    fun setTitle(titleStr: String?) {
        // Both title views get the same text, so switching between back mode and left-text mode
        // keeps the title.
        mTitleView?.text = titleStr
        mMidTitleView?.text = titleStr
    }

    fun setTitle(titleStrRes: Int) {
        mTitleView?.setText(titleStrRes)
        mMidTitleView?.setText(titleStrRes)
    }

    /**
     * 设置标题右边的文本内容
     */
    fun setRightTitle(titleStr: String) {
        // The button and image are not hidden here, so they can show beside the text.
        mRightTextView?.let {
            it.visibility = View.VISIBLE
            it.text = titleStr
        }
    }

    fun setRightTitle(resId: Int) {
        mRightTextView?.let {
            it.visibility = View.VISIBLE
            it.setText(resId)
        }
    }

    /**
     * 设置标题左边的文本内容
     */
    fun setLeftTitle(titleStr: String) {
        mLeftTextView?.let {
            it.visibility = View.VISIBLE
            it.text = titleStr
        }
        // Whatever the argument, the view ends in left-text mode, the same layout the left_text
        // attribute produces.
        mLeftTextView!!.visibility = View.VISIBLE
        mBackImgView!!.visibility = View.GONE
        mTitleView?.visibility = View.GONE
        mMidTitleView?.visibility = View.VISIBLE
    }

    fun setLeftTitle(resId: Int) {
        mLeftTextView?.let {
            it.visibility = View.VISIBLE
            it.setText(resId)
        }
        mLeftTextView!!.visibility = View.VISIBLE
        mBackImgView!!.visibility = View.GONE
        mTitleView?.visibility = View.GONE
        mMidTitleView?.visibility = View.VISIBLE
    }

    /**
     * 设置是否显示底部分割线
     */
    fun showDivider(isShow: Boolean) {
        // Divider visibility is only updated here; it defaults from isDivideShow at construction.
        if (isShow) {
            mDivider?.visibility = View.VISIBLE
        } else {
            mDivider?.visibility = View.GONE
        }
    }

    /**
     * The callback is attached only if the right text is visible right now. Call this after
     * setRightTitle, or rely on the right_text attribute; otherwise nothing is attached.
     */
    fun setOnRightBtnClickListener(listener: () -> Unit) {
        mRightTextView?.let {
            if (it.visibility == View.VISIBLE) {
                it.setNoDoubleClickCallback {
                    listener()
                }
            }
        }
    }
}
