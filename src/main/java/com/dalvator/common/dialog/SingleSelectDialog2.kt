/*
 * Works the same way as SingleSelectDialog, but uses OptionItemEntity2 items, the
 * dialog_single_select2 layout and a MySelectRecycleView2 list. The constructor builds a
 * non-cancelable dialog anchored to the bottom, at full screen width and the given height, titled
 * and filled with dataList. Callers set the select and cancel handlers by chaining, then call
 * show. A row tap passes the item to the select handler, and a cancel tap runs the cancel handler.
 * Either tap then closes the dialog, and each handler is looked up only when the tap happens.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity2
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySelectRecycleView
import com.dalvator.common.view.MySelectRecycleView2

class SingleSelectDialog2   (
    val activity: Activity,
    val height:Int,
    title: String,
    dataList: List<OptionItemEntity2>
) {
    private var mRootView: View = activity.layoutInflater.inflate(R.layout.dialog_single_select2, null)
    private val mRecycleViewList = ArrayList<MySelectRecycleView>()
    private var mDialog: AlertDialog? = null
    private var mSelectHandler: ((OptionItemEntity2) -> Unit)? = null
    private var mCancelHandler: (() -> Unit)? = null



    init {
        // Because the dialog is non-cancelable, it closes only through the cancel button, a row
        // tap or an explicit dismiss() call.
        mDialog = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setOnDismissListener {
            }.create().apply {
                activity.setupDialogStuff(mRootView, this)
            }

        // The width and height are pixel values. For example, with a 720-pixel screen and height
        // 600, the window is 720 by 600 at the bottom edge.
        var layoutParams = mDialog?.window?.attributes
        layoutParams?.width = DisplayUtils.getScreenWidthPixels(activity)
        layoutParams?.height = height
        mDialog?.window?.setAttributes(layoutParams)
        mDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
        mDialog?.window?.setGravity(Gravity.BOTTOM) //设置弹窗位置
        mRootView.findViewById<TextView>(R.id.cancelButton).setNoDoubleClickCallback {
            // The cancel handler is called first, and is skipped when it is null, before the
            // dialog closes.
            mCancelHandler?.invoke()
            dismiss()
        }
        mRootView.findViewById<TextView>(R.id.titleTextView).text = title

        mRootView.findViewById<MySelectRecycleView2>(R.id.myRecyclerView).setOnItemClick {
            // The selected OptionItemEntity2 reaches the handler before the dialog closes.
            mSelectHandler?.invoke(it)
            dismiss()
        }
        mRootView.findViewById<MySelectRecycleView2>(R.id.myRecyclerView).initRecyclerAdapter(true, true)
        mRootView.findViewById<MySelectRecycleView2>(R.id.myRecyclerView).setData(dataList)



    }

    fun show() {
        mDialog?.show()
    }


    /**
     * Returns this to allow chaining with setOnCancelClick.
     */
    fun setOnSelectListener(finishHandler: (OptionItemEntity2) -> Unit): SingleSelectDialog2 {
        this.mSelectHandler = finishHandler
        return this
    }

    fun dismiss() {
        mRecycleViewList.clear()
        mDialog?.dismiss()
    }

    fun setOnCancelClick(cancelListener: () -> Unit): SingleSelectDialog2 {
        this.mCancelHandler = cancelListener
        return this
    }

}
