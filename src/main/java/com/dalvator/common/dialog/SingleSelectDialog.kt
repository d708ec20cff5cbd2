/*
 * Shows a single-choice list as a bottom sheet. The constructor inflates the layout, builds a
 * non-cancelable AlertDialog, sizes its window to the full screen width and the given height, sets
 * the title, and loads dataList into the list view. Callers then chain setOnSelectListener and
 * setOnCancelClick and call show. Tapping a row runs the select handler and closes the dialog, and
 * the cancel button runs the cancel handler and closes it. Both handlers are read from their
 * fields at tap time, so they can be set any time before the user taps.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySelectRecycleView

class SingleSelectDialog   (
    val activity: Activity,
    val height:Int,
    title: String,
    dataList: List<OptionItemEntity>
) {
    private var mRootView: View = activity.layoutInflater.inflate(R.layout.dialog_single_select, null)
    private val mRecycleViewList = ArrayList<MySelectRecycleView>()
    private var mDialog: AlertDialog? = null
    private var mSelectHandler: ((OptionItemEntity) -> Unit)? = null
    private var mCancelHandler: (() -> Unit)? = null



    init {
        // setCancelable(false) means the back key and outside taps leave the dialog open, so only
        // the cancel button, a row tap or dismiss() close it.
        mDialog = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setOnDismissListener {
            }.create().apply {
                activity.setupDialogStuff(mRootView, this)
            }

        // Window sizes are in pixels. For example, on a 1080-pixel-wide screen with height 900,
        // the sheet is 1080 by 900 and sits at the bottom.
        var layoutParams = mDialog?.window?.attributes
        layoutParams?.width = DisplayUtils.getScreenWidthPixels(activity)
        layoutParams?.height = height
        mDialog?.window?.setAttributes(layoutParams)
        mDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_white_top_radius_12)
        mDialog?.window?.setGravity(Gravity.BOTTOM) //设置弹窗位置
        mRootView.findViewById<TextView>(R.id.cancelButton).setNoDoubleClickCallback {
            // The handler runs before the dialog closes, and nothing runs if no handler was set.
            mCancelHandler?.invoke()
            dismiss()
        }
        mRootView.findViewById<TextView>(R.id.titleTextView).text = title

        mRootView.findViewById<MySelectRecycleView>(R.id.myRecyclerView).setOnItemClick {
            // The tapped item is passed to the handler, then the dialog closes.
            mSelectHandler?.invoke(it)
            dismiss()
        }
        mRootView.findViewById<MySelectRecycleView>(R.id.myRecyclerView).initRecyclerAdapter(true, true)
        mRootView.findViewById<MySelectRecycleView>(R.id.myRecyclerView).setData(dataList)



    }

    fun show() {
        mDialog?.show()
    }


    /**
     * Returns this so that setup calls can chain after the constructor.
     */
    fun setOnSelectListener(finishHandler: (OptionItemEntity) -> Unit): SingleSelectDialog {
        this.mSelectHandler = finishHandler
        return this
    }

    fun dismiss() {
        mRecycleViewList.clear()
        mDialog?.dismiss()
    }

    fun setOnCancelClick(cancelListener: () -> Unit): SingleSelectDialog {
        this.mCancelHandler = cancelListener
        return this
    }

}
