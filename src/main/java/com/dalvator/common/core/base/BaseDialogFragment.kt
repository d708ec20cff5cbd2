/*
 * Provides a base Fragment whose subclasses supply a layout id and fill in initialize(). The base
 * inflates the layout, stores it in rootView and then hands it to initialize. mActivity is
 * captured in onCreate, so the toast and progress helpers work only from onCreate onward. One
 * progress dialog is created lazily, reused across showProgress and hideProgress, and dismissed
 * and released in onDestroy. Request failures are turned into toast messages by their type.
 */
package com.dalvator.common.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar
import com.dalvator.common.R
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyProgressDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ToastUtils

abstract class BaseDialogFragment : androidx.fragment.app.Fragment() {

    /**
     * Set in onCreate; because it is lateinit, reading it earlier throws.
     */
    protected lateinit var mActivity: FragmentActivity
    /**
     * Returns the view after the layout is inflated
     */
    lateinit var rootView: View
     set

    private var progressDialog: MyProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the activity is available for the rest of the
        // lifecycle.
        mActivity = requireActivity()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Dismissed and cleared so the dialog, which was built on mActivity, is not kept after the
        // fragment is destroyed.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    /**
     * inflate the layout and not add to root view
     *
     * @return layout resource id
     */
    @LayoutRes
    protected abstract fun layoutId(): Int

    /**
     * if you do not override this method, the first time to create the true time.
     *
     * @param savedInstanceState
     */
    protected fun firstTimeCreated(savedInstanceState: Bundle?): Boolean {
        // True on a fresh creation and false when state is being restored, for example after a
        // configuration change.
        return savedInstanceState == null
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize runs only after the view exists, so subclasses can look up its child views
        // there.
        initialize(view)
    }

    /**
     * UI initialization in this method, this method will be called after mRootView is inflated
     *
     * @param rootView root view
     */
    open fun initialize(rootView: View) {}

    /**
     * 在initialize()之前调用
     *
     */
    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.color_foreground)
                .keyboardEnable(true)
        // isImmersionBarEnabled returns true, so init is always applied whenever this method is
        // called.
        if (isImmersionBarEnabled()) {
            immersionBar.init()
        }

    }

    private fun isImmersionBarEnabled(): Boolean = true

    protected fun showProgress() {
        // The dialog is created once and reused. hideProgress only dismisses it, so the next
        // showProgress shows the same instance.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog(mActivity)
        }
        progressDialog!!.show()
    }

    protected fun hideProgress() {
        progressDialog?.dismiss()
    }

    protected open fun onUiShow() {
    }

    protected open fun handleFailure(failure: Failure?) {
    }

    /**
     * 处理网络请求异常信息
     */
    fun handleRequestFailure(failure: Failure?) {
        // Null shows a server-error message. BusinessError shows its own errorMsg, or a fallback
        // when that is null. NetworkConnection shows a connection message, and any other Failure
        // shows a generic request-failed message.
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


    fun finishActivity() {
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
        // The toast is skipped while the activity is finishing and when the message is empty.
        if (!mActivity.isFinishing) {
            if (message.isNotEmpty()) {
                mActivity.toast(message)
            }
        }
    }


}
