/*
 * Shows the live-class homework list in a focusable PopupWindow placed to the left of an anchor
 * view. The constructor inflates the layout once, wires a RecyclerView to an adapter that shares
 * the mutable mList, and installs the click, close and dismiss listeners. Each showPop call
 * refills mList from LiveClassHomeworkDataManger, switches between the list and an empty-state
 * text, notifies the adapter and shows the window. Tapping a row reports its position together
 * with the URLs of all items. Every dismissal, including one from the close button, runs
 * dismissCallback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.utils.DisplayUtils

class LiveClassHomeworkListPopWindow(
    val context: Context,
    private var mCallBack: (Int, ArrayList<String>) -> Unit, private var dismissCallback: () -> Unit
) {

    /**
     * The adapter is built on this same list, so showPop refills it in place rather than assigning
     * a new one.
     */
    private var mList: ArrayList<HomeworkItem> = arrayListOf()
    private val mPopupWindow: PopupWindow
    private val mEmptyTv: TextView
    private val mRecyclerView: RecyclerView
    private val btnLiveClassHomeworkListClose: Button
    private var mAdapter: LiveClassHomeworkListAdapter
    private val mLocationX: Int
    private val mLocationY: Int

    init {
        val width = DisplayUtils.dp2px(context, 200f)
        // Height is the screen height minus 80dp; the same 80dp appears as the upward offset in
        // showPop.
        val height = DisplayUtils.getScreenHeightPixels(context!!) - DisplayUtils.dp2px(context, 80f)
        val contentView = LayoutInflater.from(context).inflate(R.layout.live_class_popwindow_homework_list, null)
        mPopupWindow = PopupWindow(contentView, width, height)
        // Being focusable and outside-touchable lets a tap outside close the window, which also
        // fires the dismiss listener.
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        mEmptyTv = contentView.findViewById<TextView>(R.id.emptyTextView)
        mRecyclerView = contentView.findViewById<RecyclerView>(com.jinshi.student.R.id.recyclerView)
        btnLiveClassHomeworkListClose = contentView.findViewById(R.id.btnLiveClassHomeworkListClose)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(context.getDrawableExt(R.drawable.course_divider))

        mRecyclerView.addItemDecoration(divider)

        mAdapter = LiveClassHomeworkListAdapter(mList)
        mRecyclerView.adapter = mAdapter
        // The URL list is rebuilt from the current mList in list order, so the reported position
        // indexes into it. Clicks whose position is not an Int are ignored.
        mAdapter.setOnItemClickListener { position ->
            val initList = arrayListOf<String>()
            mList.forEach {
                initList.add(it.url)
            }
            if (position is Int) mCallBack.invoke(position, initList)
        }
        // An x offset of minus the popup width moves the window's right edge to the anchor's left
        // edge.
        mLocationX = -width
        mLocationY = 0
        mPopupWindow.setOnDismissListener {
            dismissCallback.invoke()
        }

        btnLiveClassHomeworkListClose.setOnClickListener {
            dismiss()
        }
    }

    fun showPop(anchorView: View) {
        mList.clear()
        // The list is cleared and refilled on every show, so it reflects the data manager at that
        // moment. The adapter picks up the change through notifyDataSetChanged below.
        mList.addAll(LiveClassHomeworkDataManger.getHomeworkList())
        if (mList.isEmpty()) {
            mRecyclerView.beGone()
            mEmptyTv.beVisible()
        } else {
            mRecyclerView.beVisible()
            mEmptyTv.beGone()
        }
        mAdapter.notifyDataSetChanged()
        // Offsets are measured from the anchor's bottom-left corner. With a 200dp width, x is
        // -(200 + 8)dp, which leaves the window's right edge 8dp left of the anchor. y is 80dp up
        // from the anchor's bottom.
        mPopupWindow.showAsDropDown(
            anchorView,
            mLocationX - DisplayUtils.dp2px(context, 8f),
            mLocationY - DisplayUtils.dp2px(context, 80f)
        )
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    fun isShown(): Boolean {
        return mPopupWindow.isShowing
    }
}
