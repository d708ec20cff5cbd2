/*
 * Provides a swipe-back capable base Fragment that is also a coroutine scope tied to its
 * lifecycle: a Job is created in onCreate and cancelled in onDestroy. Subclasses supply layoutId()
 * and initialize(). The base inflates the layout, wraps it with attachToSwipeBack, turns
 * swipe-back off and then passes the view to initialize. Visibility callbacks from the swipe-back
 * base are forwarded to the onUiShow and onUiHide hooks. A lazily created progress dialog, toast
 * helpers and a mapping from failures to toasts complete the shared behaviour.
 */
package com.dalvator.common.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.zaltatro.android.fragmentation.swipeback.SwipeBackFragment
import com.gyf.immersionbar.ImmersionBar
import com.dalvator.common.R
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyProgressDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ToastUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 *  基类Fragment
 */
abstract class BaseFragment : SwipeBackFragment(), CoroutineScope {

    // CoroutineScope 用法需要
    private lateinit var job: Job

    /**
     * Coroutines launched in this scope run on the Default dispatcher, off the main thread, so UI
     * work must switch dispatchers. Because job is lateinit, reading this before onCreate throws.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    lateinit var mActivity: FragmentActivity
        protected set
    /**
     * Returns the view after the layout is inflated
     */
    lateinit var rootView: View
        set

    private var progressDialog: MyProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job cancels every coroutine launched from this fragment's scope.
        job.cancel()
        progressDialog?.dismiss()
        progressDialog = null
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read from _mActivity after super.onAttach, so mActivity is usable from onAttach onward.
        mActivity = _mActivity
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Subclasses override onUiShow to react each time the swipe-back base reports this
        // fragment visible, and onUiHide when it reports it hidden.
        onUiShow()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onUiHide()
    }

    protected open fun onUiShow() {

    }

    protected open fun onUiHide() {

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
        return savedInstanceState == null
    }


    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(layoutId(), container, false)
        // The view returned by attachToSwipeBack becomes the fragment's view and is what
        // initialize receives. rootView keeps the inflated layout itself.
        return attachToSwipeBack(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swipe-back is turned off before initialize runs, so a subclass can re-enable it there.
        setSwipeBackEnable(false)
        initialize(view)
    }

    /**
     * 在initialize()之前调用
     *
     */
    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.color_foreground)
                .keyboardEnable(true)
        if (isImmersionBarEnabled()) {
            immersionBar.init()
        }

    }

    private fun isImmersionBarEnabled(): Boolean = true


    open fun setInStatusBarView(view: View?) {
        // Passes the status bar height to adjustHeight on the given view; a null view is ignored.
        view?.adjustHeight(DisplayUtils.getStatusBarHeight(requireContext()))
    }


    /**
     * UI initialization in this method, this method will be called after mRootView is inflated
     *
     * @param rootView root view
     */
    open fun initialize(rootView: View) {}


    /**
     * 关闭当前Activity
     */
    fun finishActivity() {
        _mActivity.finish()
    }

    protected fun showProgress() {
        // Created once with requireActivity() and reused. hideProgress only dismisses it, and
        // onDestroy releases it.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog(requireActivity())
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
        // Null shows a server-error message, and BusinessError shows its errorMsg or a fallback
        // when that is null. NetworkConnection shows a connection message, and any other failure a
        // generic one.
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

    /**
     * Display toast anywhere
     *
     * @param messageRes message
     */
    protected fun toast(@StringRes messageRes: Int) {
        toast(getString(messageRes))
    }

    /**
     * Display toast anywhere
     *
     * @param message message
     */
    fun toast(message: String) {
        // This overload is public, so other objects can toast through the fragment. It is skipped
        // while the activity is finishing or when the message is empty.
        if (!mActivity.isFinishing) {
            if (message.isNotEmpty()) {
                mActivity.toast(message)
            }
        }
    }

}
