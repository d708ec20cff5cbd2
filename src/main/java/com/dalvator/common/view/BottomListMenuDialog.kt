/*
 * Bottom-docked dialog holding an optional title, a RecyclerView list and up to two bottom
 * buttons. Callers configure it with chained setters before show; onViewCreated applies those
 * values to the views and records whether the title and button bar are visible. onResume then
 * sizes the window from those flags plus the total item height, capped at 60% of screen height.
 * Each button tap dismisses the dialog before running its callback.
 */
package com.dalvator.common.view

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils

class BottomListMenuDialog : DialogFragment() {

    private var mTitleStr: String? = null
    /**
     * Total list height in pixels, set only by setRecycleViewAdapter and read only when sizing the
     * window; it stays 0 when no adapter is given.
     */
    private var mAllItemHeight: Int = 0
    private var mLeftButtonText: String? = null
    private var mRightButtonText: String? = null
    /**
     * Starts true but is recomputed in onViewCreated from the button texts.
     */
    private var mIsShowBottomButton = true
    /**
     * Becomes true only when a non-empty title was set.
     */
    private var mIsShowTitle = false
    private var mOnLeftButtonClicked: (() -> Unit)? = null
    private var mOnRightButtonClicked: (() -> Unit)? = null
    private var mRecycleViewAdapter: BaseAdapter? = null
    private var mOnDismissListener: (() -> Unit)? = null

    companion object {
        fun newInstance(): BottomListMenuDialog {
            return BottomListMenuDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the style is in place before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, getTheme())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bottom_show_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            CustomDividerDecoration(
                requireContext().getColorExt(R.color.c_f2f2f2),
                DisplayUtils.dp2px(requireContext(), 0.5F),
                false,
            )
        )
        // Without an adapter the list stays empty and adds no height to the window.
        if (mRecycleViewAdapter != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                mRecycleViewAdapter
        }
        // For a null or empty title the title views are left as the layout declares them.
        if (!mTitleStr.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTextView).text = mTitleStr
            requireView().findViewById<TextView>(R.id.titleTextView).beVisible()
            requireView().findViewById<View>(R.id.lineView).beVisible()
            mIsShowTitle = true
        }
        if (!mLeftButtonText.isNullOrEmpty()) {
            mIsShowBottomButton = true
            requireView().findViewById<TextView>(R.id.leftButton).beVisible()
            requireView().findViewById<TextView>(R.id.leftButton).text = mLeftButtonText
        } else {
            requireView().findViewById<TextView>(R.id.leftButton).beGone()
        }
        if (!mRightButtonText.isNullOrEmpty()) {
            mIsShowBottomButton = true
            requireView().findViewById<TextView>(R.id.rightButton).beVisible()
            requireView().findViewById<TextView>(R.id.rightButton).text = mRightButtonText
        } else {
            requireView().findViewById<TextView>(R.id.rightButton).beGone()
        }
        // The whole button bar is hidden only when both texts are null or empty; one text is
        // enough to show it.
        if (mLeftButtonText.isNullOrEmpty() && mRightButtonText.isNullOrEmpty()) {
            mIsShowBottomButton = false
            requireView().findViewById<LinearLayout>(R.id.bottomMenuContainer).beGone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomMenuContainer).beVisible()
        }
        initListener()
    }

    override fun onResume() {
        // Runs before super.onResume and relies on the visibility flags already set by
        // onViewCreated.
        adjustWindow()
        super.onResume()
    }

    private fun adjustWindow() {
        // Example: 5 items of 150 px give 750; at density 3 the title and buttons add 153 each,
        // for 1056. On a 2000 px screen the cap is 1200, so the height is 1056.
        val menuHeight = if (mIsShowBottomButton) DisplayUtils.dp2px(requireContext(), 51f) else 0
        val titleHeight = if (mIsShowTitle) DisplayUtils.dp2px(requireContext(), 51f) else 0

        // 计算Dialog高度（不超过屏幕高度的6/10)
        val maxHeight = (DisplayUtils.getScreenHeightPixels(requireContext()) * 6f / 10).toInt()
        val dialogHeight =
            if (mAllItemHeight + titleHeight + menuHeight > maxHeight) maxHeight else mAllItemHeight + titleHeight + menuHeight
        // Both assertions throw if the dialog or its window is absent at this point.
        val window = dialog!!.window!!
        // 修改底部到底部间的间隔
        window.setBackgroundDrawableResource(R.color.transparent)
        // Clearing the decor padding lets the window span the full screen width and sit on the
        // bottom edge.
        window.decorView.setPadding(0, 0, 0, 0)

        // 设置 Dialog 的状态栏
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // Dark status-bar icons, with content allowed to lay out beneath the status bar.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // 设置 Window 大小
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = dialogHeight
        // Assigning the attributes back is what applies the gravity, width and height.
        window.attributes = params
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.leftButton).setNoDoubleClickCallback {
            // Dismiss comes first, so the callback runs after the dialog has started closing.
            dismiss()
            mOnLeftButtonClicked?.invoke()
        }
        requireView().findViewById<TextView>(R.id.rightButton).setNoDoubleClickCallback {
            dismiss()
            mOnRightButtonClicked?.invoke()
        }
    }

    /**
     * itemHeight must be in pixels, because the product is added to pixel heights in adjustWindow.
     * Call this before the view is created, since the adapter is attached in onViewCreated.
     */
    fun setRecycleViewAdapter(
        recyclerViewAdapter: BaseAdapter, itemHeight: Int, itemSize: Int
    ): BottomListMenuDialog {
        this.mRecycleViewAdapter = recyclerViewAdapter
        this.mAllItemHeight = itemSize * itemHeight
        return this
    }

    /**
     * A null or empty text hides that button. The callbacks are optional and are invoked after
     * dismissal.
     */
    fun setLeftButtonAndRightButton(
        leftText: String? = null,
        rightText: String? = null,
        onLeftButtonClicked: (() -> Unit)? = null,
        onRightButtonClicked: (() -> Unit)? = null
    ): BottomListMenuDialog {
        this.mLeftButtonText = leftText
        this.mRightButtonText = rightText
        this.mOnLeftButtonClicked = onLeftButtonClicked
        this.mOnRightButtonClicked = onRightButtonClicked
        return this
    }

    /**
     * Returns this so the call can be chained; a null or empty title keeps the title area hidden.
     */
    fun setTitle(titleStr: String?): BottomListMenuDialog {
        this.mTitleStr = titleStr
        return this
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun show(requestActivity: FragmentActivity) {
        // Shows the dialog under the activity's fragment manager with the fixed tag "00".
        show(requestActivity.supportFragmentManager, "00")
    }

}
