/*
 * Shows a list of OptionItemEntity2 options, either as a three-column grid or as a vertical list
 * with dividers, and lets the user pick one option or many. Callers must call initRecyclerAdapter
 * first, because it builds the layout manager and the nested MySelectOptionAdapter. setData and
 * getAllSelectData go straight to that adapter, so calling them earlier fails on the uninitialised
 * lateinit field. The selection is kept in two places that stay in step: each entity's own select
 * flag, and a SparseArray keyed by row position that is filled as rows bind and changed on each
 * click.
 */
package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity2
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.refresh.BaseRecyclerAdapter
import java.util.ArrayList
import java.util.Collections

class MySelectRecycleView2 : RecyclerView {
    private var isSingleSelection = false
    private var mIsLinearLayoutManager = false
    private lateinit var mAdapter: MySelectOptionAdapter
    /**
     * Handed to the adapter only when initView builds it, so setOnItemClick must be called before
     * initRecyclerAdapter to take effect.
     */
    private var mOnItemClick: ((OptionItemEntity2) -> Unit)? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // An AT_MOST height spec with a very large size makes the view measure to the height of
        // all its rows instead of the parent's limit. The value is shifted right by two so it fits
        // in the 30 size bits a MeasureSpec leaves beside its mode bits.
        val expandSpec = MeasureSpec.makeMeasureSpec(
            Int.MAX_VALUE shr 2,
            MeasureSpec.AT_MOST
        )
        super.onMeasure(widthSpec, expandSpec)
    }

    /**
     * Must run before setData or getAllSelectData. The flags are stored first because initView
     * reads them when it picks the layout manager and builds the adapter.
     */
    fun initRecyclerAdapter(isSingleSelection: Boolean, isLinearLayoutManager: Boolean = false) {
        this.isSingleSelection = isSingleSelection
        mIsLinearLayoutManager = isLinearLayoutManager
        initView()

    }

    fun initView() {
        // The linear mode gets a 0.7dp divider in c_f2f2f2 between rows; the grid mode puts three
        // options in each row with no divider.
        if (mIsLinearLayoutManager) {
            this.layoutManager = LinearLayoutManager(context)
            //设置线
            addItemDecoration(
                CustomDividerDecoration(
                    context.getColorExt(R.color.c_f2f2f2),
                    DisplayUtils.dp2px(context, 0.7f),
                    false
                )
            )
        } else {
            this.layoutManager = GridLayoutManager(context, 3)
        }
        // Starts empty, so rows appear only after setData. The adapter copies isSingleSelection
        // and the click callback now, so later changes to those fields do not reach it.
        mAdapter = MySelectOptionAdapter(
            Collections.emptyList(),
            context,
            isSingleSelection,
            mIsLinearLayoutManager,
            mOnItemClick
        )
        mAdapter.removeFooterView()
        this.adapter = mAdapter
        //取消头尾部滚动弹性。
        isNestedScrollingEnabled = false
    }


    /**
     * Only changes the field that the next initView reads; an adapter that is already built keeps
     * its own selection mode.
     */
    fun setSingleSelection() {
        this.isSingleSelection = true
    }

    fun getAllSelectData(): ArrayList<OptionItemEntity2> {
        return mAdapter.getAllSelectData()
    }

    fun setData(listData: List<OptionItemEntity2>) {
        mAdapter.setList(listData)
    }
    fun setOnItemClick(onItemClick: (OptionItemEntity2) -> Unit){
        mOnItemClick=onItemClick
    }

    class MySelectOptionAdapter(
        var mlist: List<OptionItemEntity2>,
        val context: Context,
        val isSingleSelection: Boolean,
        var isLinearLayoutManager: Boolean = false,
        var onItemClick: ((OptionItemEntity2) -> Unit)? = null
    ) : BaseRecyclerAdapter<ViewHolder>(context) {
        /**
         * Selected entities keyed by row position, so putting the same row again overwrites its
         * entry instead of adding a second one. Rows add themselves here when they bind as
         * selected, and clicks add, remove or replace entries.
         */
        internal val mSelectSparseArray = SparseArray<OptionItemEntity2>()

        /**
         * mlist is a non-null type, so only the empty half of this check can apply; an empty list
         * gives zero rows.
         */
        override fun getAdapterItemCount(): Int {
            if (mlist.isNullOrEmpty()) {
                return 0
            } else {
                return mlist.count()
            }
        }


        /**
         * Swapping the list drops all recorded selections. They come back only as rows of the new
         * list bind with itemIsSelected() true, and notifyDataSetChanged rebinds the rows.
         */
        fun setList(inlist: List<OptionItemEntity2>) {
            mlist = inlist
            mSelectSparseArray?.clear()
            notifyDataSetChanged()
        }

        /**
         * The layout is chosen by the mode fixed at construction, which matches the layout manager
         * set in initView, so every option row gets the same holder type.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int, isItem: Boolean): ViewHolder {
            if (isLinearLayoutManager) {
                val rootView: View? = LayoutInflater.from(context)
                    .inflate(R.layout.item_linear_my_select_recycle2, parent, false)
                return LinearViewHolder(rootView!!)
            } else {
                val rootView: View? = LayoutInflater.from(context)
                    .inflate(R.layout.item_my_select_recycle, parent, false)
                return GridViewHolder(rootView!!)
            }


        }

        /**
         * position indexes mlist directly; holders of any other type, such as LoadMoreHolder, are
         * left unbound here.
         */
        override fun onBindViewHolder(holder: ViewHolder?, position: Int, isItem: Boolean) {
            if (holder is GridViewHolder) {
                val entity = mlist[position]
                holder?.setData(entity, position)
            } else if (holder is LinearViewHolder) {
                val entity = mlist[position]
                holder?.setData(entity, position)
            }

        }

        override fun getViewHolder(view: View): ViewHolder {
            return LoadMoreHolder(view)
        }

        /**
         * Casts the option list to List<Any> and returns that same list object, not a copy.
         */
        public fun getAllData(): List<Any> {
            return mlist as List<Any>
        }

        public inner class LoadMoreHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        }

        /**
         * Returns the entries recorded so far through the toArrayList extension. A row that has
         * not yet bound is missing even if its entity is flagged selected.
         */
        public fun getAllSelectData(): ArrayList<OptionItemEntity2> {
            return mSelectSparseArray.toArrayList()
        }

        public inner class GridViewHolder(public val rootView: View) :
            RecyclerView.ViewHolder(rootView!!) {
            var itemTextView: TextView = rootView.findViewById(R.id.tvItemView)
            fun setData(data: OptionItemEntity2, position: Int) {

                itemTextView.text = data.itemName
                itemTextView.isSelected = data.itemIsSelected()
                if (itemTextView.isSelected) {
                    //放到Map中去
                    mSelectSparseArray.put(position, data)
                }

                // The listener is replaced on each bind, so it captures the entity and position
                // currently shown in this holder.
                rootView.setNoDoubleClickCallback {
                    // Invoked before the flag changes, so the callback sees the entity's state
                    // from before this click.
                    onItemClick?.invoke(data)
                    // Single choice takes the first stored entry as the previous pick and clears
                    // its flag. Example: with row 2 picked, a click on row 5 clears row 2's flag,
                    // sets row 5's, leaves the map holding only key 5, and rebinds all rows so the
                    // old highlight turns off.
                    if (isSingleSelection) {
                        //单选

                        val entity = if (mSelectSparseArray.size() > 0) mSelectSparseArray.valueAt(
                            0
                        ) else null
                        if (entity != null) {
                            entity.setSelect(false)
                        }
                        data.setSelect(true)
                        mSelectSparseArray.clear()
                        mSelectSparseArray.put(position, data)
                        notifyDataSetChanged()
                    } else {
                        // In multi choice this row's view state, the map and the entity's own
                        // select flag are flipped together, so a later rebind shows it as
                        // itemIsSelected() reports.
                        itemTextView.isSelected = !itemTextView.isSelected
                        data.setSelect(itemTextView.isSelected)
                        if (itemTextView.isSelected) {
                            //放到Map中去
                            mSelectSparseArray.put(position, data)
                        } else {
                            //从map中移除
                            mSelectSparseArray.remove(position)
                        }
                    }

                }
            }
        }

        public inner class LinearViewHolder(public val rootView: View) :
            RecyclerView.ViewHolder(rootView) {
            fun setData(data: OptionItemEntity2, position: Int) {
                // Both TextViews are looked up on every bind rather than kept in the holder.
                val titleTV: TextView = rootView.findViewById(R.id.firstTitleTV)
                titleTV.text = data.itemName
                val scoundTV: TextView = rootView.findViewById(R.id.secondTitleTV)
                scoundTV.text = data.itemSceondName

                // In the list layout the whole row view carries the selected state, not just one
                // TextView.
                rootView.isSelected = data.itemIsSelected()
                if (rootView.isSelected) {
                    //放到Map中去
                    mSelectSparseArray.put(position, data)
                }

                // Same handling as the grid holder: the callback fires first and sees the old
                // flag, then single choice replaces the previous pick and rebinds all rows.
                rootView.setNoDoubleClickCallback {
                    onItemClick?.invoke(data)
                    if (isSingleSelection) {
                        //单选

                        val entity = if (mSelectSparseArray.size() > 0) mSelectSparseArray.valueAt(
                            0
                        ) else null
                        if (entity != null) {
                            entity.setSelect(false)
                        }
                        data.setSelect(true)
                        mSelectSparseArray.clear()
                        mSelectSparseArray.put(position, data)
                        notifyDataSetChanged()
                    } else {
                        // Multi choice flips the row's own selected state and copies it into the
                        // entity and the map, so later rebinds and getAllSelectData agree with
                        // what is shown.
                        rootView.isSelected = !rootView.isSelected
                        data.setSelect(rootView.isSelected)
                        if (rootView.isSelected) {
                            //放到Map中去
                            mSelectSparseArray.put(position, data)
                        } else {
                            //从map中移除
                            mSelectSparseArray.remove(position)
                        }
                    }

                }
            }
        }
    }


}
