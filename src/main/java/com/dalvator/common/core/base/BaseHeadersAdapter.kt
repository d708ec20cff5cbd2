/*
 * Provides a RecyclerView adapter base that keeps one vertical header container at adapter
 * position 0 and shifts the list data down by one. Position 0 always gets the header view type and
 * a holder wrapping that container. Later positions are created and bound by the subclass's
 * onCreateVH and onBindVH, with the position reduced by one. addHeader stacks views into the
 * container and refreshes the list.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.view.refresh.BaseRecyclerAdapter

/**
 * 添加了头部布局的基类
 */
abstract class BaseHeadersAdapter<T>(var list: List<T>?, var context: Context) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {

    companion object {
        // 头部类型
        const val TYPE_HEADER = 0x99
    }

    /**
     * 头部
     */
    private val mHeaderLayout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 创建viewholder
     */
    override fun getViewHolder(view: View?): RecyclerView.ViewHolder {
        return SimpleViewHolder(view!!)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            // Every header holder wraps the same container instance, so the header views live in
            // one place.
            SimpleViewHolder(mHeaderLayout)
        } else {
            onCreateVH(parent, viewType, isItem)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder?,
        position: Int,
        isItem: Boolean
    ) {
        // Position 0 is the header. It is re-laid-out rather than bound, so views added with
        // addHeader get measured. Position p > 0 binds data item p - 1; for example, position 3
        // binds index 2.
        if (position == 0) {
            holder?.itemView?.requestLayout()
            mHeaderLayout.requestLayout()
        } else if (position > 0) {
            onBindVH(holder, position - 1)
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            super.getAdapterItemViewType(position)
        }
    }

    override fun getAdapterItemCount(): Int {

        val count = list?.size ?: 0
        // The count always includes the header, so 3 items give 4. The footer's empty mark is
        // shown exactly when the list is empty or null.
        getFootView().showEmptyMark(count + 1 == 1)
        return count + 1
    }

    /**
     * Indexes the data directly, so callers pass a data index (adapter position minus one). It
     * throws if list is null.
     */
    fun getItemData(position: Int) = list!![position]

    /**
     * 设置添加头部的布局
     */
    fun addHeader(header: View) {
        mHeaderLayout.addView(header)
        notifyDataSetChanged()
    }


    /**
     * 创建viewwholder
     */
    abstract fun onCreateVH(
        parent: ViewGroup?, viewType: Int, isItem: Boolean
    ): RecyclerView.ViewHolder


    /**
     * 绑定viewholder
     */
    abstract fun onBindVH(holder: RecyclerView.ViewHolder?, position: Int)
}
