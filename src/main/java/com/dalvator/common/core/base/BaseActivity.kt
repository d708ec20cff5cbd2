/*
 * Base activity that sets up the status bar, optional swipe-back, the layout and a root fragment
 * in onCreate, then calls subclass hooks. onCreate runs beforeOnCreate before super.onCreate, and
 * runs initialize after the content view and root fragment exist, so subclasses can use views in
 * initialize. A Job created in onCreate and cancelled in onDestroy backs the coroutine scope. It
 * also holds shared helpers: a cached progress dialog, a page-status view, a tinted overlay for
 * eye-protection mode, and toast messages for request failures.
 */
package com.dalvator.common.core.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.zaltatro.android.fragmentation.swipeback.SwipeBackActivity
import com.dalvator.common.R
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyProgressDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.PageStatusView
import com.umeng.socialize.UMShareAPI

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseActivity : SwipeBackActivity(), CoroutineScope {

    /**
     * Created in onCreate after super.onCreate; reading coroutineContext earlier throws because
     * this lateinit is still unset.
     */
    private lateinit var job: Job
    /**
     * Coroutines launched in this scope run on the Default dispatcher, not the main thread, so
     * view updates must switch context.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Resolved on first access, so only use it after setContentView has run.
     */
    protected val content: ViewGroup by lazy { findViewById<ViewGroup>(android.R.id.content) }

    //进度Dialog
    private var progressDialog: MyProgressDialog? = null

    //Activity是否显示了
    private var isResumed = false


    /**
     * Null views are ignored; otherwise the status bar height from DisplayUtils is applied through
     * adjustHeight.
     */
    fun setInStatusBarView(view: View?) {
        view?.adjustHeight(DisplayUtils.getStatusBarHeight(this))
    }

    /**
     * Created once and reused. initEye attaches it, while openEye and closeEye only recolour it,
     * so without initEye the tint never shows.
     */
    private val eyeView: View by lazy {
        FrameLayout(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Default status bar: foreground colour with dark icons. When enabled, requestImmerse
        // replaces both at the end of onCreate.
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.color_foreground)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        isResumed = false
        // The orientation change is applied only on API 26 for translucent or floating windows. It
        // runs before super.onCreate so the cleared orientation is in place when the framework
        // sets up the activity.
        if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating()) {
            fixOrientation()
        }
        // Subclass hook that runs before super.onCreate and before the Job exists, so it must not
        // use the coroutine scope.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        job = Job()
        setSwipeBackEnable(enableSwipeBack())
        // The content view must be set before loadRootFragment, which needs the container from
        // fragContainerID.
        setContentView(layoutId())
        loadRootFragment()
        initialize()
        if (enableRequestImmerse()) {
            requestImmerse()
        }

    }


    /**
     * 设置横竖屏
     * pad->横屏
     * phone->竖屏
     */
    protected fun setScreenOrientation() {
        // Writes requestedOrientation only when it differs, which avoids a redundant orientation
        // request.
        if (DeviceInfo.isPad(this)) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    protected fun initEye() {
        eyeView.setBackgroundColor(Color.TRANSPARENT)
        val eyeParams = WindowManager.LayoutParams()
        eyeParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        eyeParams.width = WindowManager.LayoutParams.MATCH_PARENT
        eyeParams.height = WindowManager.LayoutParams.MATCH_PARENT
        // Adding the view a second time throws because it already has a parent, so call initEye
        // only once.
        this.content.addView(eyeView, eyeParams)
    }

    //打开护眼模式
    fun openEye() {
        Logger.d("打开了护眼模式")
        // A strength of 30 gives argb(67, 128, 116, 37), as traced in getFilterColor.
        eyeView.setBackgroundColor(getFilterColor(30))
    }

    //关闭护眼模式
    fun closeEye() {
        Logger.d("关闭了护眼模式")
        eyeView.setBackgroundColor(Color.TRANSPARENT) //清除遮罩
    }

    /**
     * 根据过滤强度计算遮罩颜色（范围：10-80）
     */
    private fun getFilterColor(fa: Int): Int {
        // Strength is clamped to 10..80 and scaled to f = strength / 80, so a higher strength
        // raises alpha and lowers every colour channel. At 30, f = 0.375 gives alpha 67, red 128,
        // green 116, blue 37. At 80 it gives alpha 180, red 10, green 10, blue 0.
        var filterPs = when {
            fa < 10 -> 10
            fa > 80 -> 80
            else -> fa
            }
        val f = filterPs / 80f
        val alpha: Int = (180f * f).toInt()
        val red: Int = (200.0f - 190f * f).toInt()
        val green: Int = (180f - 170f * f).toInt()
        val blue: Int = (60.toFloat() - 60f * f).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    private fun loadRootFragment() {
        val fragments = fragment()
        if (fragments != null) {
            // Skips loading when a fragment of the same class is already found, for example after
            // recreation restored the earlier fragments.
            val findFragment = findFragment(fragments::class.java)
            if (findFragment == null) {
                loadRootFragment(fragContainerID(), fragment()!!)
            }
        }
    }


    protected fun addFragment(savedInstanceState: Bundle?, containerId: Int, fragment: BaseFragment) {
        // Adds only on a fresh start. After recreation the fragment manager restores the earlier
        // fragments, so adding again would duplicate them.
        if (savedInstanceState == null) {
            addFragment(containerId, fragment)
        }
    }

    protected fun addFragment(containerId: Int, fragment: BaseFragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(containerId, fragment)
        // commit() schedules the transaction, so the fragment is not yet attached when this
        // returns.
        fragmentTransaction.commit()
    }

    /**
     * Container for the root fragment. A layout returned by an overridden layoutId must still
     * contain this id, or this method must be overridden to match.
     */
    protected open fun fragContainerID(): Int {
        return R.id.fragmentContainer
    }

    override fun onStart() {
        isResumed = false
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Only onResume sets the flag to true; every other lifecycle callback here clears it.
        isResumed = true
    }

    override fun onPause() {
        isResumed = false
        super.onPause()
    }

    override fun onStop() {
        isResumed = false
        super.onStop()
    }

    override fun onDestroy() {
        isResumed = false
        super.onDestroy()
        // Cancelled after super.onDestroy, which stops every coroutine still running in this
        // scope.
        this.job.cancel()
    }

    open fun beforeOnCreate() {

    }

    open fun enableSwipeBack(): Boolean {
        return true
    }

    protected open fun layoutId() = R.layout.activity_layout

    /**
     * Returning null skips root-fragment loading entirely.
     */
    protected open fun fragment(): BaseFragment? = null
    open fun initialize() {}

    //  是否分享
    open fun canShare(): Boolean {
        return false
    }

    /**
     * 是否沉浸式状态栏
     */
    open fun enableRequestImmerse(): Boolean {
        return false
    }


    /**
     *  判断Activity是否为透明或者弹窗模式
     **/
    private fun isTranslucentOrFloating(): Boolean {
        // Reads the internal Window styleable attributes and calls the hidden static
        // ActivityInfo.isTranslucentOrFloating by reflection. Any failure is printed and yields
        // false, so the orientation change is skipped.
        var isTranslucentOrFloating = false
        try {
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowStyleable = styleableClass.getField("Window")
            val ints = windowStyleable.get(null) as IntArray
            val typedArray = obtainStyledAttributes(ints)

            val m = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating", TypedArray::class.java
            )
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, typedArray) as Boolean
            m.isAccessible = false

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucentOrFloating
    }


    /**
     *  沉浸式状态栏
     **/
    fun requestImmerse() {
        // A transparent status bar plus LAYOUT_FULLSCREEN lets content draw under the status bar;
        // the light-status-bar flag keeps its icons dark.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     *  8.0 透明Activity 取消固定屏幕方向
     **/
    private fun fixOrientation(): Boolean {
        // Sets this activity's own ActivityInfo orientation to -1 (unspecified) through
        // reflection. Returns false if the field cannot be read.
        try {

            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = -1
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * 显示进度Dialog
     */
    fun showProgress() {
        // A single dialog is created lazily and reused for every later call.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog(this)
        }
        progressDialog!!.show()
    }

    /**
     * 隐藏进度Dialog
     */
    fun hideProgress() {
        // Skipped while the activity is finishing or destroyed, since its window may already be
        // gone. Does nothing if no dialog was ever shown.
        if (!isFinishing && !isDestroyed) {
            progressDialog?.dismiss()
        }
    }

    /**
     * 处理网络请求异常错误信息
     */
    fun handleRequestFailure(failure: Failure?) {
        // A null failure gives a server-error message. BusinessError shows its own message, or an
        // unknown-error fallback when that is null. NetworkConnection gives a network message, and
        // any other failure gives a generic one.
        when (failure) {
            null -> toast("服务端异常 请稍候再试")
            is Failure.BusinessError -> {
                toast(failure.errorMsg ?: "未知错误")
            }

            is Failure.NetworkConnection -> toast("网络异常，请检查网络连接")
            else -> toast("请求失败")
        }
    }

    /**
     * Empty by default; subclasses override it to handle failures in their own way.
     */
    protected open fun handleFailure(failure: Failure?) {

    }


    private var pageStatusView: PageStatusView? = null

    /**
     * 显示无数据视图
     */
    fun showEmptyView(imageId: Int, emptyText: String = "暂无数据") {
        if (pageStatusView == null) {
            // Obtained once from PageStatusView and cached for later calls.
            pageStatusView = PageStatusView.getInstance(this)
        }
        pageStatusView!!.showEmpty(imageId, emptyText)
    }

    /**
     * 隐藏无数据显示视图
     */
    fun hidePageStatusView() {
        // No-op if showEmptyView was never called.
        pageStatusView?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the share SDK only when canShare() returns true.
        if (canShare()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

}
