/*
 * RecyclerView adapter over a nullable list of MultiItemEntity rows, using each row's itemType as
 * its view type. Every mutation copies the list, applies the change, stores the copy and calls
 * notifyDataSetChanged, so the whole list rebinds. Subclasses create and bind their own holders
 * through onCreateVH and onBindVH. Holders built in getViewHolder are LoadMoreHolder instances,
 * and binding skips them.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.bean.MultiItemEntity
import com.dalvator.common.view.refresh.BaseRecyclerAdapter

abstract class BaseAdapter2 (var list: List<MultiItemEntity>?, var context: Context): BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {
    var mItemClickHandler: ((MultiItemEntity) -> Unit)? = null
    var mItemChildClickHandler: ((View,MultiItemEntity) -> Unit)? = null

    fun getData(): List<MultiItemEntity>? {
        return this.list
    }

    fun setData(list: List<MultiItemEntity>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun addData(data: MultiItemEntity) {
        // When list is null the safe call keeps it null, so the item is dropped; call setData
        // first.
        this.list = this.list?.toMutableList()?.also { it.add(data) }
        notifyDataSetChanged()
    }

    fun addData(position: Int, data: MultiItemEntity) {
        // position must lie in 0..size, or add throws IndexOutOfBoundsException.
        this.list = this.list?.toMutableList()?.also { it.add(position,data) }
        notifyDataSetChanged()
    }

    fun addAllData(datas: List<MultiItemEntity>) {
        this.list = this.list?.toMutableList()?.also { it.addAll(datas) }
        notifyDataSetChanged()
    }

    fun removeData(position: Int) {
        // Throws IndexOutOfBoundsException when position is outside the list.
        this.list = this.list?.toMutableList()?.also { it.removeAt(position) }
        notifyDataSetChanged()
    }


    fun setOnItemClickListener(onItemClick: ((MultiItemEntity) -> Unit)?) {
        mItemClickHandler = onItemClick
    }


    fun setOnItemChildClickListener( onItemChildClick: ((View,MultiItemEntity)-> Unit)?) {
        mItemChildClickHandler = onItemChildClick
    }


    override fun getAdapterItemCount(): Int {
        // A null list counts as zero rows.
        return this.list?.size ?: 0
    }

    fun getItemData(position: Int): MultiItemEntity {
        // Throws on a null list or an out-of-range position.
        return this.list!![position]
    }

    override fun getAdapterItemViewType(position: Int): Int {
        return getItemData(position).itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder = onCreateVH(parent, viewType, isItem)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, isItem: Boolean) {
        if(holder==null) return
        // LoadMoreHolder rows have nothing to bind; all other holders go to onBindVH.
        if(holder is BaseAdapter2.LoadMoreHolder) {
            return
        }else{
            onBindVH(holder, position)
        }
    }

    inner class LoadMoreHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return LoadMoreHolder(view)
    }


    abstract fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder

    abstract fun onBindVH(holder: RecyclerView.ViewHolder?, position: Int)
}
