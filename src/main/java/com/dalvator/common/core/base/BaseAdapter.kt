/*
 * Holds a list of arbitrary items for a RecyclerView and routes each position either to a built-in
 * footer or empty-state holder or to the subclass through onCreateVH and onBindVH. Every mutator
 * copies the current list into a new mutable list, changes the copy, stores it back and calls
 * notifyDataSetChanged. The empty and error screens are single placeholder items put in through
 * setData, so they pass through the same count, type and bind path as real data.
 * getAdapterItemViewType checks the item's class before the subclass hook, so placeholders never
 * reach subclass code.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.EmptyStatusView
import com.dalvator.common.view.refresh.BaseRecyclerAdapter

abstract class BaseAdapter(var list: List<Any>?, var context: Context) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * Set only by addHead; this class never reads it.
     */
    var mHeadView: View? = null

    /**
     * The click callbacks are only stored here; nothing in this class invokes them, so subclasses
     * must call them from their own holders.
     */
    var mItemClickHandler: ((Any) -> Unit)? = null

    var mItemClickListener: ((Any, Int) -> Unit)? = null

    var mItemChildClickHandler: ((View, Any) -> Unit)? = null

    fun addHead(headView: View) {
        mHeadView = headView
    }

    open fun setData(datas: List<Any>?) {
        this.list = datas
        notifyDataSetChanged()
    }

    /**
     * When list is null, the safe call leaves it null, so the item is dropped but a refresh still
     * happens.
     */
    fun addData(data: Any?) {
        if (data == null) return
        val list = this.list?.toMutableList()
        list?.add(data)
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * position must be in 0..size; a larger value makes add throw, unlike remove, which ignores
     * bad indexes.
     */
    fun addData(position: Int, data: Any) {
        val list = this.list?.toMutableList()
        list?.add(position, data)
        this.list = list
        notifyDataSetChanged()
    }

    fun addAllData(datas: List<Any>?) {
        if (datas.isNullOrEmpty()) return
        val list = this.list?.toMutableList()
        list?.addAll(datas)
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Out-of-range indexes return quietly: with three items, remove(3) changes nothing, while
     * remove(1) leaves the items that were at 0 and 2.
     */
    fun remove(position: Int) {
        val list = this.list?.toMutableList()
        if (list.isNullOrEmpty() || position < 0 || position >= list.size) {
            return
        }
        list.removeAt(position)
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Removes only the first element equal to beanData.
     */
    fun removeData(beanData: Any) {
        val list = this.list?.toMutableList()
        if (list.isNullOrEmpty() || !list.contains(beanData)) return
        list.remove(beanData)
        this.list = list
        notifyDataSetChanged()
    }

    fun getData(): List<Any>? {
        return list
    }

    companion object {
        /**
         * Subclass view types must not use these three values, because onCreateViewHolder matches
         * them before delegating to onCreateVH.
         */
        const val VIEW_TYPE_FOOT = -100
        const val VIEW_TYPE_EMPTY = -1000
        const val VIEW_TYPE_EMPTY_WITH_BUTTON = -1001
    }

    fun setOnItemClickListener(onItemClick: ((Any) -> Unit)?) {
        mItemClickHandler = onItemClick
    }

    fun setOnItemsClickListener(onItemClick: ((Any, Int) -> Unit)?) {
        mItemClickListener = onItemClick
    }

    fun setOnItemChildClickListener(onItemChildClick: ((View, Any) -> Unit)?) {
        mItemChildClickHandler = onItemChildClick
    }

    /**
     * Each count query also tells the footer whether the list is empty (null counts as 0), so the
     * footer state follows every recount.
     */
    override fun getAdapterItemCount() =
        (list?.size ?: 0).apply {
            getFootView().showEmptyMark(this == 0)
        }

    /**
     * Throws if list is null, so it is only safe for positions below the count from
     * getAdapterItemCount.
     */
    open fun getItemData(position: Int): Any? = list!![position]

    /**
     * Called for every view type other than the three built-in ones.
     */
    abstract fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int, isItem: Boolean
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FOOT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_foot_of_list, parent, false)
                LoadMoreHolder(view)
            }
            VIEW_TYPE_EMPTY -> {
                // The empty view is built in code rather than inflated, so its layout params are
                // set later in onBindViewHolder.
                EmptyHolder(EmptyStatusView(context))
            }
            VIEW_TYPE_EMPTY_WITH_BUTTON -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_of_page_empty, parent, false)
                EmptyWithButtonViewHolder(view)
            }
            else -> {
                onCreateVH(parent, viewType, isItem)
            }
        }
    }

    abstract fun onBindVH(holder: RecyclerView.ViewHolder, position: Int)
    /**
     * Dispatches on the holder class rather than on position, so a holder made by onCreateVH
     * always goes to onBindVH.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder?, position: Int, p2: Boolean
    ) {
        if (holder == null) return
        when (holder) {
            is LoadMoreHolder -> {

            }
            is EmptyHolder -> {
                // The cast holds because VIEW_TYPE_EMPTY is only returned for EmptyViewData items.
                val data = getItemData(position) as EmptyViewData
                with(holder.rootView) {
                    showEmpty(
                        data.imageResId,
                        data.emptyMessage,
                        data.emptyMessageTextColor,
                        data.viewBackgroundColor,
                        data.errorMessage, data.errorClicked
                    )

                    // Params are replaced on every bind so that the empty view fills the parent in
                    // both directions.
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }

            }
            is EmptyWithButtonViewHolder -> {
                val data = getItemData(position) as EmptyAndShowButtonBean
                holder.setViewData(data)
            }
            else -> onBindVH(holder, position)
        }
    }

    /**
     * Placeholder classes win over getItemViewTypes, so a subclass override only sees real data
     * items.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        when (getItemData(position)) {
            is EmptyViewData -> return VIEW_TYPE_EMPTY
            is EmptyAndShowButtonBean -> return VIEW_TYPE_EMPTY_WITH_BUTTON
        }
        return getItemViewTypes(position)
    }

    /**
     * Subclasses override this hook for their own types; by default it defers to the parent
     * adapter.
     */
    protected open fun getItemViewTypes(position: Int): Int {
        return super.getAdapterItemViewType(position)
    }

    override fun getViewHolder(view: View) = LoadMoreHolder(view)

    inner class LoadMoreHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    inner class EmptyHolder(val rootView: EmptyStatusView) : RecyclerView.ViewHolder(rootView)

    inner class EmptyWithButtonViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        // Views are looked up on each bind, and a null or empty text hides its view, so a recycled
        // holder never keeps an old button or tip.
        fun setViewData(bean: EmptyAndShowButtonBean) {
            rootView.findViewById<ImageView>(R.id.emptyImageView)
                .setImageResource(bean.showImgRes)

            if (bean.buttonMessage.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.emptyButtonTV).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.emptyButtonTV).beVisible()
                rootView.findViewById<TextView>(R.id.emptyButtonTV).text =
                    bean.buttonMessage
                // The click callback is set again on each bind, so it always calls the current
                // bean's onButtonClick.
                rootView.findViewById<TextView>(R.id.emptyButtonTV)
                    .setNoDoubleClickCallback {
                        bean.onButtonClick?.invoke()
                    }
            }
            if (bean.tipMessage.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.emptyTipTV).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.emptyTipTV).beVisible()
                rootView.findViewById<TextView>(R.id.emptyTipTV).text =
                    bean.tipMessage
            }
        }
    }

    /**
     * Replaces the whole list with one EmptyViewData, so any current items are discarded until the
     * next setData.
     */
    fun showEmptyView(
        imageId: Int? = R.drawable.icon_empty_tree,
        emptyText: String = "暂无内容",
        emptyMessageTextColor: Int = R.color.color_black4,
        viewBackgroundColor: Int = R.color.white,
        netErrorTipMessage: String? = null,
        errorClicked: (() -> Unit)? = null
    ) {
        setData(
            listOf(
                EmptyViewData(
                    emptyText, imageId, emptyMessageTextColor, viewBackgroundColor,
                    netErrorTipMessage, errorClicked
                )
            )
        )
    }

    /**
     * Passes an empty emptyMessage and puts the text into errorMessage, so the error text reaches
     * showEmpty in its error slot.
     */
    fun showErrorView(
        netErrorTipMessage: String = "请求失败",
        errorClicked: (() -> Unit)? = null
    ) {
        setData(
            listOf(
                EmptyViewData(
                    "", R.drawable.icon_empty_tree, R.color.color_black4, R.color.white,
                    netErrorTipMessage, errorClicked
                )
            )
        )
    }

    /**
     * Always uses the default tree image; a null or empty tipMessage or buttonMessage hides that
     * view when bound.
     */
    fun showEmptyViewWithButton(
        tipMessage: String? = null,
        buttonMessage: String? = null, onButtonClick: (() -> Unit)? = null
    ) {
        setData(
            listOf(
                EmptyAndShowButtonBean(
                    R.drawable.icon_empty_tree,
                    tipMessage,
                    buttonMessage, onButtonClick
                )
            )
        )
    }

    /**
     * Argument order matters here because showEmptyView and showErrorView pass it positionally:
     * message, image, text color, background, error text, retry callback.
     */
    data class EmptyViewData(
        val emptyMessage: String,
        val imageResId: Int? = null,
        val emptyMessageTextColor: Int = R.color.color_black4,
        val viewBackgroundColor: Int = R.color.white,
        val errorMessage: String? = null,
        val errorClicked: (() -> Unit)? = null
    )

    data class EmptyAndShowButtonBean(
        val showImgRes: Int,
        val tipMessage: String? = null,
        val buttonMessage: String? = null,
        val onButtonClick: (() -> Unit)? = null
    )
}
