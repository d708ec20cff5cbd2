/*
 * Provides a base DialogFragment shown as a full-width sheet anchored to the bottom of the screen.
 * Creation runs beforeOnCreate, then the superclass onCreate, then setStyle. Every onResume
 * reapplies the window layout before the dialog resumes, taking the height from contentHeight().
 * Subclasses supply layoutId() and initialize(), which receives the inflated view. mActivity is
 * set in onAttach and backs the lazily created progress dialog and the toast helpers.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dalvator.common.R
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyProgressDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ToastUtils

/**
 *  只能做底部弹起
 *
 */
abstract class BaseFragmentDialog : DialogFragment() {

    protected lateinit var mActivity: FragmentActivity

    /**
     * Returns the view after the layout is inflated
     */
    lateinit var rootView: View
        set

    private var progressDialog: MyProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hook for subclass setup that has to happen before the superclass onCreate.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built in onCreateDialog, which comes later in
        // the lifecycle. Subclasses can override it to choose another style or theme.
        setStyle()
    }

    open fun beforeOnCreate() {

    }

    open fun setStyle() {
        // Keeps the current theme and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onResume() {
        // Runs on every resume and before super.onResume, so the window layout is in place
        // whenever the dialog returns.
        setDialogStyle()
        super.onResume()
    }

    private fun setDialogStyle() {
        // Requires a dialog. When showsDialog is false, dialog is null and this line throws.
        val dialog = dialog!!
        val window = dialog.window
        window.setBackgroundDrawableResource(R.color.transparent)
        window.decorView.setPadding(0, 0, 0, 0)
        //获取window的LayoutParams
        val attributes = window.attributes
        attributes.horizontalMargin = 0f
        attributes.verticalMargin = 0f
        attributes.gravity = Gravity.BOTTOM
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet is full width at the bottom. For example, contentHeight() returning 800 gives
        // an 800-pixel-tall sheet spanning the screen width.
        attributes.height = contentHeight()
        //一定要重新设置, 才能生效
        window.attributes = attributes
    }

    open fun contentHeight(): Int {
        // MATCH_PARENT by default, so the dialog fills the screen height unless a subclass returns
        // a pixel size or WRAP_CONTENT.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * inflate the layout and not add to root view
     *
     * @return layout resource id
     */
    @LayoutRes
    protected abstract fun layoutId(): Int

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(layoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize(view)
    }

    /**
     * UI initialization in this method, this method will be called after mRootView is inflated
     *
     * @param rootView root view
     */
    open fun initialize(rootView: View) {}

    protected fun showProgress() {
        // Created once on mActivity and reused; hideProgress only dismisses it.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog(mActivity)
        }
        progressDialog!!.show()
    }

    protected fun hideProgress() {
        progressDialog?.dismiss()
    }

    protected open fun handleFailure(failure: Failure?) {

    }

    /**
     * 处理网络请求异常信息
     */
    fun handleRequestFailure(failure: Failure?) {
        // Null shows a server-error message, and BusinessError shows its errorMsg or a fallback.
        // NetworkConnection shows a connection message, and other failures a generic
        // request-failed message.
        if (failure == null) {
            ToastUtils.showToast("服务端异常 请稍后再试")
        } else {
            if (failure is Failure.BusinessError) {
                ToastUtils.showToast(failure.errorMsg ?: "未知错误")
            } else if (failure is Failure.NetworkConnection) {
                ToastUtils.showToast("网络连接错误，请检查网络")
            } else {
                ToastUtils.showToast("请求失败")
            }
        }
    }

    protected fun toast(@StringRes messageRes: Int) {
        toast(getString(messageRes))
    }

    /**
     * Display toast anywhere
     *
     * @param message message
     */
    protected fun toast(message: String) {
        // The toast is skipped while the activity is finishing or when the message is empty.
        if (!mActivity.isFinishing) {
            if (message.isNotEmpty()) {
                mActivity.toast(message)
            }
        }
    }
}
