/*
 * Vertical LinearLayout that shows one child view per list item and, when there are more items
 * than mRowCount, folds the extra ones behind an inflated toggle row. setItemListData rebuilds
 * everything. addItems asks the OnBindView callback for each item's view, wires the optional click
 * listener, and appends the toggle row last, so items sit at indices 0 until rowTotal and the
 * toggle is always the final child. expandItems and packUpItems flip the visibility of items from
 * index mRowCount up to that final child, record the state in mIsExpand and refresh the toggle
 * label, while the LayoutTransition animates each change.
 */
package com.dalvator.common.view

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R

class ExpandView @JvmOverloads constructor(private val mContext: Context, attr: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(mContext, attr, defStyle) {

    /**
     * Number of items that stay visible while collapsed; read from wkp_rowMin, 2 by default.
     */
    private var mRowCount = DEFAULT_ROW_COUNT
    private var mTotalWidth: Int = 0
    private var mViewMargin: Int = 0
    private var mIsExpand: Boolean = false
    private var mMoreText: String = DEFAULT_MORE_TEXT
    private var mMoreBackgroundColor: Int = DEFAULT_MORE_BG_COLOR
    private var mMoreTextColor: Int = DEFAULT_MORE_TEXT_COLOR
    private var mMoreTextSize: Int = DEFAULT_MORE_TEXT_SIZE
    private var mMoreBackgroundRes: Int = 0
    /**
     * Set by addItems to the size of the list being bound.
     */
    var rowTotal = 0 //总行数
        private set
    private var mViewDuration: Int = DEFAULT_VIEW_DURATION
    /**
     * Label inside the toggle row; it stays null until addMoreView inflates it, so
     * changeBottomView has no effect before that.
     */
    private var mBottomNoteView: TextView? = null

    private var mOnBindView: OnBindView? = null

    private var mItemsTypeOne: List<*> = ArrayList<Any>() // 类型一的数据
    private var mCurrentType = TYPE_ONE //当前类型

    private var mListener: OnItemClickListener? = null

    //#region 构造方法

    init {
        // The property initializers above run before this block, so the defaults are already in
        // place and any XML attribute simply overrides them.
        initAttr(mContext, attr)
        init()
    }

    private fun initAttr(context: Context, attr: AttributeSet?) {
        var typedArray: TypedArray = context.obtainStyledAttributes(attr, R.styleable.ExpandView)
        if (typedArray == null) {
            return
        }
        mRowCount = typedArray.getInteger(R.styleable.ExpandView_wkp_rowMin, DEFAULT_ROW_COUNT)
        mViewMargin = typedArray.getDimensionPixelSize(R.styleable.ExpandView_wkp_space, DEFAULT_VIEW_MARGIN) / 2
        mViewDuration = typedArray.getInteger(R.styleable.ExpandView_wkp_itemDuration, DEFAULT_VIEW_DURATION)
        val moreText = typedArray.getString(R.styleable.ExpandView_wkp_moreButtonText)
        mMoreText = if (moreText.isNullOrEmpty()) DEFAULT_MORE_TEXT else moreText
        mMoreBackgroundColor = typedArray.getColor(R.styleable.ExpandView_wkp_textBgColor, DEFAULT_MORE_BG_COLOR)
        mMoreTextColor = typedArray.getColor(R.styleable.ExpandView_wkp_textColor, DEFAULT_MORE_TEXT_COLOR)
        mMoreTextSize = typedArray.getDimensionPixelSize(R.styleable.ExpandView_wkp_textSize, DEFAULT_MORE_TEXT_SIZE) / 3
        mMoreBackgroundRes = typedArray.getResourceId(R.styleable.ExpandView_wkp_textBgRes, DEFAULT_MORE_BG_RES)
        typedArray.recycle()
    }


    private fun init() {
        orientation = LinearLayout.VERTICAL
        // Negative durations are clamped to 0 so the LayoutTransition never receives a negative
        // value.
        mViewDuration = if (mViewDuration < 0) 0 else mViewDuration
        val mTransition = LayoutTransition()
        mTransition.setDuration(mViewDuration.toLong())
        // The transition also animates the GONE/VISIBLE flips made by expandItems and packUpItems.
        layoutTransition = mTransition
        val dm: DisplayMetrics = resources.displayMetrics
        mTotalWidth = dm.widthPixels
    }

    //#endregion


    //#region CreateItemView
    //创建item View
    private fun createItemView(pos: Any?): View? {
        // Precondition: setOnBindItemView must be called before any list is set, otherwise the !!
        // throws a NullPointerException.
        return mOnBindView!!.onBindView(pos)
    }
    //#endregion


    //#region AddItems
    private fun <T> addItems(items: List<T>) {
        // Direct children that are ViewGroups are emptied first; other item views are simply
        // removed.
        for (i in 0 until childCount) {
            (getChildAt(i) as? ViewGroup)?.removeAllViews()
        }
        removeAllViews()

        rowTotal = items.size
        for (i in 0 until rowTotal) {
            val view = createItemView(mItemsTypeOne[i])!!
            // Each row's listener captures its own index i and passes it as position. A row gets a
            // listener only if one was set before this rebuild.
            if (mListener != null) {
                view.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {
                        mListener?.onItemClick(v, this@ExpandView, i)
                    }
                })
            }
            addView(view)
        }
        // Example: 5 items with mRowCount 2 give items at children 0-4 and the toggle at 5, and
        // packUpItems then hides children 2, 3 and 4. With 2 or fewer items no toggle is added and
        // every item stays visible.
        if (rowTotal > mRowCount) {
            addMoreView()
            packUpItems()
        }
    }
    //#endregion


    //#region  添加展开View
    private fun addMoreView() {
        val light = LayoutInflater.from(mContext)

        // Inflated without a parent, so the layout params (full width, content height) are set
        // explicitly below.
        val inflate = light.inflate(R.layout.item_more_view_of_expand_view, null)
        mBottomNoteView = inflate.findViewById(R.id.note_textView)
        inflate.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (mIsExpand) {
                    packUpItems()
                } else {
                    expandItems()
                }
            }
        })
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (inflate != null) {
            inflate.setLayoutParams(layoutParams)
        }
        addView(inflate)
    }
    //#endregion


    //#region   展开
    private fun expandItems() {
        // The upper bound childCount - 1 stops before the last child, the toggle row, so the
        // toggle itself is never hidden or shown here.
        for (i in mRowCount until childCount - 1) {
            val child = getChildAt(i);
            child.visibility = View.VISIBLE
        }
        mIsExpand = true
        changeBottomView()
    }
    //#endregion


    //#region   收回
    private fun packUpItems() {
        for (i in mRowCount until childCount - 1) {
            val child = getChildAt(i);
            child.visibility = View.GONE
        }
        mIsExpand = false
        changeBottomView()
    }
    //#endregion

    private fun changeBottomView() {
        // Chooses one of two fixed labels from the new state. Both expandItems and packUpItems
        // update mIsExpand before calling this.
        if (mIsExpand) {
            mBottomNoteView?.text = "点击收起"
        } else {
            mBottomNoteView?.text = "查看更多"
        }
    }


    //#region 对外接口

    fun setItemListData(items: List<*>?): ExpandView {
        // A non-empty list triggers a full rebuild, while null or empty removes every child,
        // including the toggle row. Returns this for chaining.
        if (items != null && items.size > 0) {
            mCurrentType = TYPE_ONE
            mItemsTypeOne = items
            addItems(mItemsTypeOne)
        } else {
            for (i in 0 until childCount) {
                (getChildAt(i) as? ViewGroup)?.removeAllViews()
            }
            removeAllViews()
        }
        return this
    }

    interface OnBindView {
        fun onBindView(itemData: Any?): View
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, parent: ViewGroup, position: Int)
    }

    /**
     * Rows built while no listener was set have no click handler. Rows built with one call
     * whichever listener is current at click time.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    fun setOnBindItemView(onBindView: OnBindView) {
        mOnBindView = onBindView
    }
    //#endregion


    //#region 全局变量
    companion object {
        const val DEFAULT_ROW_COUNT = 2
        const val DEFAULT_VIEW_MARGIN = 0
        const val DEFAULT_VIEW_DURATION = 100
        const val DEFAULT_MORE_TEXT = "更多"
        const val DEFAULT_MORE_BG_COLOR = Color.WHITE
        const val DEFAULT_MORE_TEXT_COLOR = Color.BLACK
        const val DEFAULT_MORE_TEXT_SIZE = 48
        const val DEFAULT_MORE_BG_RES = 0

        const val TYPE_ONE = 1
    }
    //#endregion
}
