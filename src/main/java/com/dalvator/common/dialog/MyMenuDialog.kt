/*
 * Builds a bottom-anchored menu sheet as a DialogFragment: callers chain setTitle, addMenuItem and
 * isShowCancel, then call show, and those stored fields are only read once the view exists.
 * onViewCreated wires a RecyclerView with dividers to the inner ItemListAdapter over the same
 * mItemList, and reveals the title and cancel row as configured. onResume then sizes the window
 * from the row count, title and cancel row, capped at six tenths of the screen height. A row click
 * or the cancel click dismisses the dialog before running the caller's callback.
 */
package com.dalvator.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.CustomDividerDecoration

class MyMenuDialog constructor() : DialogFragment() {

    companion object {
        fun newInstance(): MyMenuDialog {
            return MyMenuDialog()
        }
    }

    /**
     * Created in onViewCreated, so it must not be touched before the view exists.
     */
    private lateinit var mRecycleViewAdapter: ItemListAdapter
    private val mItemList = arrayListOf<MenuItem>()
    private var mIsShowIcon: Boolean = false
    /**
     * Row height in pixels, filled in onViewCreated and multiplied by the item count in onResume;
     * it stays 0 until then.
     */
    private var mItemHeight = 0
    private var mIsShowCancel: Boolean = true
    private var mCancelText: String = "取消"
    private var mOnCancelListener: (() -> Unit)?=null
    /**
     * Set only in onViewCreated when a title is shown; onResume reads it to reserve the title row,
     * relying on onViewCreated running first in the fragment lifecycle.
     */
    private var mIsShowTitle: Boolean = false
    private var mTitleStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_my_view_menu, container, false)
    }

    @SuppressLint("ResourourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This 51dp is the row height assumed by onResume; if the item layout height changes
        // without this value, the window size no longer matches the rows.
        mItemHeight = DisplayUtils.dp2px(requireContext(), 51F)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        val decoration = CustomDividerDecoration(requireContext().getColorExt(R.color.c_f2f2f2), DisplayUtils.dp2px(requireContext(), 0.5F), false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        // The adapter receives mItemList itself, so items added before this point appear without
        // any extra notification.
        mRecycleViewAdapter = ItemListAdapter(requireContext(), this, mItemList, mIsShowIcon)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecycleViewAdapter

        // A null or empty title leaves the title and divider hidden and keeps mIsShowTitle false.
        if (!mTitleStr.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTextView).text = mTitleStr
            requireView().findViewById<TextView>(R.id.titleTextView).beVisible()
            requireView().findViewById<View>(R.id.lineView).beVisible()
            mIsShowTitle = true
        }

        if (mIsShowCancel) {
            requireView().findViewById<TextView>(R.id.cancelTextView).beVisible()
            requireView().findViewById<TextView>(R.id.cancelTextView).text = mCancelText
        }

        // The listener is attached even when the cancel row stays hidden; dismiss runs before the
        // callback, so the callback sees the dialog already closing.
        requireView().findViewById<TextView>(R.id.cancelTextView).setNoDoubleClickCallback {
            dismiss()
            mOnCancelListener?.invoke()
        }


    }

    fun setTitle(titleStr: String?): MyMenuDialog {
        this.mTitleStr = titleStr
        return this
    }

    /**
     * 是否显示取消 default true
     */
    fun isShowCancel(isShowCancel:Boolean=true,cancelText:String="取消",onCancelListener:(() -> Unit)?=null) {
        mIsShowCancel = isShowCancel
        mCancelText = cancelText
        mOnCancelListener = onCancelListener
    }


    fun show(requestActivity: FragmentActivity) {
        // Every instance shown through this method uses the same fixed tag "00".
        super.show(requestActivity.supportFragmentManager, "00")
    }

    override fun onResume() {
        //设置dialog的宽高
        val sumTemp_total: Int = mItemHeight * mItemList.size
        val sumTemp_cancle = if (mIsShowCancel) {
            DisplayUtils.dp2px(requireContext(), 51F)
        } else {
            0
        }
        val sumTemp_title = if (mIsShowTitle) {
            DisplayUtils.dp2px(requireContext(), 51F)
        } else {
            0
        }
        val screenHeight = (DisplayUtils.getScreenHeightPixels(requireContext()) * 6f / 10).toInt()
        var availableHeight = sumTemp_total + sumTemp_title + sumTemp_cancle
        if (availableHeight > screenHeight) {
            availableHeight = screenHeight
        }


        //设置dialog的宽高
        dialog!!.window!!.apply {
            //设置透明背景
            setBackgroundDrawableResource(R.color.transparent)
            //去除内边距
            decorView.setPadding(0, 0, 0, 0)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height =  availableHeight
            // Reassigning attributes is what pushes the changed gravity, width and height to the
            // window.
            attributes = params

        }
        super.onResume()
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Plain holder for one row; with a null onClickListener a click only dismisses the dialog.
     */
    class MenuItem(val itemStr: String, val onClickListener: (() -> Unit)? = null, val isSelected: Boolean = false, val isShowIcon: Boolean = false,val mTextColor:Int?=null)

    fun addMenuItem(item: MenuItem):MyMenuDialog {
        mItemList.add(item)
        return this
    }

    inner class ItemListAdapter(
        private val context: Context, val menuDialog: MyMenuDialog,
        private var itemList: List<MenuItem>,
        private var isShowIcon: Boolean
    ) : RecyclerView.Adapter<ItemListAdapter.ItemHolder>() {

        override fun getItemCount(): Int {
            return itemList.size
        }

        /**
         * Replaces the list reference and redraws every row; after this the dialog's own mItemList
         * is no longer what the adapter shows.
         */
        fun setData(data: List<MenuItem>) {
            itemList = data
            notifyDataSetChanged()
        }

        fun setShowIcon(showIcon: Boolean) {
            isShowIcon = showIcon
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_my_view_menu_dialog, parent, false)
            return ItemHolder(view)
        }

        @SuppressLint("ResourceType")
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            if (position < 0 && position >= itemList.size) return
            val item: MenuItem = itemList[position]
            holder.itemTV.text = item.itemStr

            // Selection takes precedence: a selected item uses color_theme even if mTextColor is
            // set, and an unselected item without mTextColor gets color_black1.
            if (item.isSelected) {
                holder.itemTV.setTextColor(context.getColorExt(R.color.color_theme))
            } else {
                if (item.mTextColor != null) {
                    holder.itemTV.setTextColorRes(item.mTextColor)
                } else {
                    holder.itemTV.setTextColorRes(R.color.color_black1)
                }

            }


            // A new listener is bound on each bind, so a recycled row always acts on its current
            // item; the dialog is dismissed before the item callback runs.
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    menuDialog.dismiss()
                    item.onClickListener?.invoke()

                }
            })

        }


        inner class ItemHolder(val rootView: View ) : RecyclerView.ViewHolder(rootView) {

            var headIV: ImageView

            var itemTV: TextView

            /**
             * Both views are looked up once per holder, so binding does no repeated findViewById.
             */
            init {
                headIV = rootView.findViewById(R.id.iconIV)
                itemTV = rootView.findViewById(R.id.itemTV)
            }

        }

    }

}
