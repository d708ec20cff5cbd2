/*
 * A RecyclerView that shows selectable option entries, either as a three-column grid or as a
 * vertical list with dividers, and reports which entries are chosen. Callers set the click
 * callback with setOnItemClick, then call initRecyclerAdapter, then feed entries with setData and
 * read the picks with getAllSelectData. The nested adapter records selected entries in a
 * SparseArray keyed by adapter position. It fills that array when rows bind entries already
 * flagged as selected and when rows are tapped. The custom measuring lets the list take its full
 * content height inside a scrolling parent.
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
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.refresh.BaseRecyclerAdapter

class MySelectRecycleView : RecyclerView {
    /**
     * Lateinit, so setData or getAllSelectData before initRecyclerAdapter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: MySelectOptionAdapter
    private var isSingleSelection = false
    private var mIsLinearLayoutManager = false
    /**
     * The adapter receives this value when initView builds it, so a callback set after
     * initialisation never reaches the adapter.
     */
    private var mOnItemClick: ((OptionItemEntity) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
    }

    /**
     * The incoming height mode is discarded; shifting Int.MAX_VALUE right by 2 keeps the size
     * clear of the two mode bits that MeasureSpec packs into the int.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure with a practically unbounded height so all items are laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }

    /**
     * Both flags must be stored before initView, because initView reads them to pick the layout
     * manager and to build the adapter.
     */
    fun initRecyclerAdapter(isSingleSelection: Boolean, isLinearLayoutManager: Boolean = false) {
        this.isSingleSelection = isSingleSelection
        mIsLinearLayoutManager = isLinearLayoutManager
        initView()
    }

    /**
     * Each call installs a fresh layout manager and a fresh empty adapter, so any earlier entries
     * and selections are dropped.
     */
    fun initView() {
        if (mIsLinearLayoutManager) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                CustomDividerDecoration(
                    context.getColorExt(R.color.c_f2f2f2),
                    DisplayUtils.dp2px(context, 0.7f),
                    false
                )
            )
        } else {
            // Three entries per row.
            layoutManager = GridLayoutManager(context, 3)
        }
        // The adapter keeps its own copy of the selection flag from this moment on.
        mAdapter = MySelectOptionAdapter(
            emptyList(),
            context, isSingleSelection,
            mIsLinearLayoutManager,
            mOnItemClick
        )
        mAdapter.removeFooterView()
        adapter = mAdapter
        // Together with the unbounded measuring, this leaves scrolling to an outer container.
        isNestedScrollingEnabled = false
    }

    /**
     * Only has an effect when initView builds the adapter afterwards; initRecyclerAdapter
     * overwrites this flag with its argument.
     */
    fun setSingleSelection() {
        isSingleSelection = true
    }

    /**
     * Holds only entries recorded during binding or tapping; a flagged entry whose row was never
     * bound is missing.
     */
    fun getAllSelectData(): ArrayList<OptionItemEntity> {
        return mAdapter.getAllSelectData()
    }

    fun setData(listData: List<OptionItemEntity>) {
        mAdapter.setList(listData)
    }

    fun setOnItemClick(onItemClick: ((OptionItemEntity) -> Unit)) {
        mOnItemClick = onItemClick
    }

    class MySelectOptionAdapter(
        var mlist: List<OptionItemEntity>,
        val context: Context,
        val isSingleSelection: Boolean,
        var isLinearLayoutManager: Boolean = false,
        var onItemClick: ((OptionItemEntity) -> Unit)? = null
    ) : BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {
        /**
         * Keys are adapter positions. Single-selection mode treats the value at index 0 as the
         * previous pick.
         */
        val mSelectSparseArray: SparseArray<OptionItemEntity> = SparseArray<OptionItemEntity>()

        override fun getAdapterItemCount(): Int {
            return mlist.size
        }

        /**
         * The selection map is cleared here, and the rebinding that follows refills it from each
         * entry's own flag.
         */
        fun setList(inlist: List<OptionItemEntity>) {
            mlist = inlist
            mSelectSparseArray.clear()
            notifyDataSetChanged()
        }

        /**
         * The view type and isItem are ignored; the layout depends only on isLinearLayoutManager.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
            if (isLinearLayoutManager) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_linear_my_select_recycle, parent, false)
                return LinearViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.item_my_select_recycle, parent, false)
                return GridViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, isItem: Boolean) {
            if (holder is GridViewHolder) {
                val entity = mlist[position]
                holder.setData(entity, position)
            } else if (holder is LinearViewHolder) {
                val entity = mlist[position]
                holder.setData(entity, position)
            }
        }

        inner class GridViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
            var itemTextView: TextView = rootView.findViewById(R.id.tvItemView);
            fun setData(data: OptionItemEntity, position: Int) {
                itemTextView.text = data.itemName
                // The view's selected state comes from the entity, so a rebind restores it from
                // data.
                itemTextView.isSelected = data.itemIsSelected()
                if (itemTextView.isSelected) {
                    mSelectSparseArray.put(position, data)
                }
                itemTextView.setNoDoubleClickCallback {
                    onItemClick?.invoke(data)
                    // Example: the previous pick is at position 2 and the user taps position 5.
                    // The entity at 2 is unselected, the entity at 5 is selected, the map becomes
                    // {5}, and the full rebind redraws both rows.
                    if (isSingleSelection) {
                        val entity = if (mSelectSparseArray.size() > 0) mSelectSparseArray.valueAt(0) else null
                        entity?.setSelect(false)
                        data.setSelect(true)
                        mSelectSparseArray.clear()
                        mSelectSparseArray.put(position, data)
                        notifyDataSetChanged()
                    } else {
                        // Multi-selection changes only the view state and the map; the entity's
                        // own selected flag is left as it was.
                        itemTextView.isSelected = !itemTextView.isSelected
                        if (itemTextView.isSelected) {
                            mSelectSparseArray.put(position, data)
                        } else {
                            mSelectSparseArray.remove(position)
                        }
                    }
                }
            }
        }

        inner class LinearViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

            fun setData(data: OptionItemEntity, position: Int) {
                // Rows whose root view is not a TextView are neither filled in nor clickable.
                if (rootView is TextView) {
                    val itemTextView = rootView
                    itemTextView.text = data.itemName
                    itemTextView.isSelected = data.itemIsSelected()
                    if (itemTextView.isSelected) {
                        mSelectSparseArray.put(position, data)
                    }
                    itemTextView.setNoDoubleClickCallback {
                        onItemClick?.invoke(data)
                        if (isSingleSelection) {
                            val entity = if (mSelectSparseArray.size() > 0) mSelectSparseArray.valueAt(0) else null
                            entity?.setSelect(false)
                            data.setSelect(true)
                            mSelectSparseArray.clear()
                            mSelectSparseArray.put(position, data)
                            notifyDataSetChanged()
                        } else {
                            itemTextView.isSelected = !itemTextView.isSelected
                            if (itemTextView.isSelected) {
                                mSelectSparseArray.put(position, data)
                            } else {
                                mSelectSparseArray.remove(position)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Has no binding of its own; it wraps whatever view the base adapter passes to
         * getViewHolder.
         */
        inner class LoadMoreHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        }

        override fun getViewHolder(view: View): RecyclerView.ViewHolder {
            return LoadMoreHolder(view)
        }

        fun getAllData(): List<Any> {
            // Returns the adapter's current list, not a copy.
            return mlist as List<Any>
        }

        fun getAllSelectData(): ArrayList<OptionItemEntity> {
            return mSelectSparseArray.toArrayList()
        }
    }
}
