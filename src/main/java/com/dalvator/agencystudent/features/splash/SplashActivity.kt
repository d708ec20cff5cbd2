/*
 * Runs the app's launch screen. onCreate first drops a duplicate launcher start, then asks for the
 * agreement (remembered in KV) and the splash permissions before any app-wide setup runs. After
 * permissions are granted, allReadyInto sets up the global singletons, plays the splash GIF and
 * waits for the network callback. With a connection, or a successful ping to the default IP, it
 * loads the remote config, refreshes the login and schedules the jump; with neither, it schedules
 * the jump straight away. The jump waits until the splash has been shown for mStayTime and is
 * gated by mIsNeedToStartMain, which a forced upgrade clears so the upgrade dialog can take over.
 */
package com.dalvator.agencystudent.features.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.core.config.BuglyConfig
import com.dalvator.agencystudent.core.di.viewmodel.LoginViewModel
import com.dalvator.agencystudent.core.di.viewmodel.RemoteConfigViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.extensions.ApkDownloadHelper
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.agencystudent.utils.download.OkDownloaderListener6
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.switch
import com.dalvator.common.platform.http.NetworkMonitor
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.PingMaker
import com.dalvator.teacher.utils.DomainManager
import com.liulishuo.okdownload.DownloadTask
import com.scwang.smartrefresh.header.BezierCircleHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Description:启动页
 *
 */
class SplashActivity : StudentBaseActivity() {

    companion object {
        /**
         * Passed to the system permission settings screen; onActivityResult matches it and runs
         * checkPermission again, so the user keeps coming back to the permission check until
         * access is granted.
         */
        const val REQUEST_CODE_SETTING = 10001
    }

    override fun enableRequestImmerse(): Boolean = true

    /**
     * Minimum time, in milliseconds, that the splash stays visible, counted from mFirstIntoTime;
     * beginToJump waits only for the part that has not yet elapsed.
     */
    private var mStayTime = 3500L

    /**
     * Set in onCreate before the agreement and permission dialogs, so time the user spends in
     * those dialogs counts toward mStayTime.
     */
    private var mFirstIntoTime = 0L

    private val mLoginViewModel by viewModel<LoginViewModel>()

    /**
     * Gates the delayed jump runnable. beginToJump sets it, doUpgrade clears it for a forced
     * upgrade, and the runnable clears it before navigating, so several posted runnables navigate
     * at most once.
     */
    private var mIsNeedToStartMain = false

    private val remoteConfigViewModel by viewModel<RemoteConfigViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //非任务栈根且从桌面启动时直接关闭
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            // A launcher start (MAIN action with LAUNCHER category) into a task that already has a
            // root activity finishes at once, leaving the existing task as it is instead of
            // running the splash flow again.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        this.mFirstIntoTime = System.currentTimeMillis()
        initView()
    }

    override fun layoutId(): Int = R.layout.activity_splash


    /**
     * Observers are registered before the agreement check, so they are already in place when
     * checkAppUpgrade later calls loadRemoteConfig; the permission request runs only after the
     * agreement flag is true.
     */
    private fun initView() {
        super.initialize()
        initViewModel()
        // 协议
        if (KV["key_agree_agreement", false]) {
            // 检查权限
            checkPermission()
        } else {
            showLicense()
        }
    }

    @SuppressLint("CheckResult")
    private fun showLicense() {
        // The first callback unbinds the network monitor and finishes the activity. The second
        // stores the agreement flag, so later launches skip this dialog, and then continues to the
        // permission check.
        LicenseDialog(this, {
            NetworkMonitor.unBind()
            finish()
        }, {
            KV["key_agree_agreement"] = true
            // 检查权限
            checkPermission()
        })
    }

    /**
     * The failure observer does nothing, so when config loading fails, the jump already scheduled
     * by checkAppUpgrade goes ahead normally.
     */
    private fun initViewModel() {
        // 监听最新版本
        observe(remoteConfigViewModel.mRemoteConfig, ::handleAppUpgradeStatus)

        observe(
                remoteConfigViewModel.mRemoteConfigFailure,
                ::handleCheckAppUpgradeFailure
        )

        // 提前创建登录ViewModel
        mLoginViewModel
    }

    /**
     * 检查权限
     * 弹出系统权限对话框，何种情况都要授权
     */
    private fun checkPermission() {
        // On denial, each denied permission's text is wrapped in brackets: a result of Storage and
        // Phone adds "【Storage】【Phone】" to the message. The dialog cannot be dismissed: exit
        // finishes the activity, and the settings button leads back here through onActivityResult.
        permissionManager.startRequestSplashPermission({
            // 获取到权限
            allReadyInto()
        }, { permissions ->
            val message =
                    StringBuilder(getStringExt(R.string.splash_no_permission_text))
            val transformText = permissionManager.transformText(permissions) //转成文字
            for (str in transformText) {
                message.append("【").append(str).append("】")
            }

            message.append(
                    getStringExt(R.string.splash_permission_text)
            ).append(
                    String.format(
                            getStringExt(R.string.splash_no_permission_help),
                            getStringExt(R.string.app_name)
                    )
            )

            TwoButtonDialog(
                    this,
                    "",
                    message = message.toString(),
                    leftText = getStringExt(R.string.common_exit),
                    rightText = getStringExt(R.string.splash_go_setting),
                    cancelable = false,
                    cancelCallback = {
                        finish()
                    }, confirmCallback = {
                setPermission()
            }
            )
        })
    }

    /**
     * 处理最新版本逻辑
     */
    private fun handleAppUpgradeStatus(remoteConfig: RemoteEntity?) {
        if (remoteConfig != null) {
            val upgradeInfo = remoteConfig.upgradeInfo
            // The pair's first value says whether a newer version exists; its second value is
            // passed to doUpgrade as the forced flag.
            val upgrade = upgradeInfo.isUpgrade(AppConfig.versionCode)
            if (upgrade.first) {
                //有新版本更新
                doUpgrade(upgrade.second)
            }
        }
    }

    private fun handleCheckAppUpgradeFailure(failure: Failure?) {
    }


    @SuppressLint("CheckResult")
    private fun allReadyInto() {
        // 初始化
        AppConfig.init(StudentApplication.application)
        // Runs before BuglyConfig.init, which reads LoginManager.uid.
        LoginManager.init()
        Logger.init(
                baseContext,
                "JinShiStudent",
                FileUtils.getCodeLogDir().absolutePath
        )
        BuglyConfig.init(
                StudentApplication.application,
                LoginManager.uid
        )
        // 数据上报
        ReporterManager.setupDataReporter()

        val animationImageView = findViewById<ImageView>(R.id.appSplashImgView)
        animationImageView.loadGif(R.drawable.base_splash_animation_img)

        val mainHandler = Handler(Looper.getMainLooper())
        // After 2000 ms the GIF is stopped so it does not keep looping while the network check
        // runs. The activity must still be alive, and the drawable must be a GifDrawable, because
        // loading may not have produced one.
        mainHandler.postDelayed({
            if (!isFinishing && !isDestroyed) {
                if (findViewById<ImageView>(R.id.appSplashImgView).drawable is GifDrawable) {
                    val gifDrawable = findViewById<ImageView>(R.id.appSplashImgView).drawable as GifDrawable
                    if (gifDrawable.isRunning) {
                        gifDrawable.stop()
                    }
                }
            }
        }, 2000)
        // Registers a process-wide default header creator for SmartRefreshLayout, so later screens
        // without their own header get a new BezierCircleHeader each time.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            //全局设置（优先级最低）
            layout.setPrimaryColorsId(
                    R.color.color_black7,
                    R.color.color_orange
            )
            //指定为贝塞尔风格
            layout.setHeaderHeight(65f)
            BezierCircleHeader(context)
        }
        //开始全局监听网络变化
        NetworkMonitor.init { b ->
            Logger.d("网络回掉回来了 hasRealNet =$b")
            // Only the connected branch unbinds the monitor. In the other branch the monitor stays
            // bound, so further callbacks can still start the upgrade check once the network comes
            // up.
            if (b) {
                // 检查app升级
                checkAppUpgrade()
                //关闭广播
                NetworkMonitor.unBind()
            } else {
                //ping 默认IP 看是否能检测到网络
                var pingIpResult: Boolean? = false
                withContext(Dispatchers.IO) {
                    // A ping that does not finish within 1000 ms yields null, which the check
                    // below treats the same as a failed ping.
                    pingIpResult = withTimeoutOrNull(1000) {
                        PingMaker.ping(DomainManager.getDefaultIp())
                    }
                    Logger.d("pingIpResult:$pingIpResult")
                }

                if (pingIpResult == true) {
                    //更新默认IP
                    DomainManager.updateDomainInfo(DomainManager.getDefaultIp())
                    // 检查app升级
                    checkAppUpgrade()
                } else {
                    Logger.d("没有网络开始跳转")
                    //直接跳转
                    beginToJump()
                }
            }
        }
    }

    /**
     * 检查app升级
     */
    private fun checkAppUpgrade() {
        Logger.d("开始检查版本更新")
        // The config result arrives through the mRemoteConfig observer. beginToJump is scheduled
        // right after without waiting, so a forced upgrade blocks navigation only if the config
        // arrives before the delayed runnable runs; after navigation the activity is finishing and
        // no dialog is shown.
        remoteConfigViewModel.loadRemoteConfig()
        //如果登录 刷新登录
        if (LoginManager.isLoggedIn) {
            Logger.d("[SPLASH] [User] refresh login")
            // The outcome of this token login is not observed on this screen.
            mLoginViewModel.loginByToken(
                LoginManager.uid,
                LoginManager.userInfo?.mobile_phone,
                LoginManager.userInfo?.user_type,
                LoginManager.token
            )
        }

        // 开始跳转
        beginToJump()
    }

    /**
     * 处理最新版本逻辑
     */
    private fun doUpgrade(isForcedUpgrade: Boolean) {
        // A non-forced upgrade takes no action, so the scheduled jump goes ahead.
        if (isForcedUpgrade) {//强制更新
            mIsNeedToStartMain = false
            showUpgradeAppDialog(isForcedUpgrade)
        }
    }


    /**
     * 弹出app升级信息提示框
     */
    private fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        // The upgrade info is read from RemoteConfig, not from the entity delivered to the
        // observer.
        val upgradeInfo = RemoteConfig.getUpgradeInfo()
        if (upgradeInfo != null) {
            val replyResult = upgradeInfo.upgradeContent.content ?: ""
            val isOptional = !isForcedUpgrade
            // A forced upgrade shows an exit button and a dialog that cannot be dismissed; its
            // cancel callback finishes the activity.
            val btnRes =
                if (isOptional) R.string.dialog_left_button_text else R.string.exit
            val apkUrl = upgradeInfo.upgradeContent.apkUrl
            //下载地址不为空
            if (!apkUrl.isNullOrEmpty() && !isFinishing && !isDestroyed) {
                UpgradeAppDialog(
                        this,
                        replyResult,
                        getString(btnRes),
                        cancelable = isOptional,
                        cancelCallback = {
                            if (isForcedUpgrade) {
                                finish()
                            }
                        },
                        upgradeCallback = {
                            //开始下载apk
                            downloadApk(isForcedUpgrade, apkUrl, isForcedUpgrade)
                        })
            }
        }
    }

    /**
     * Its only caller passes the same value for both flags. isForcedUpgrade chooses the error
     * dialog's buttons and whether cancelling exits; forcedUpgrade is passed to installApk.
     */
    fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        // Each call, including every retry from the error dialog, creates a new progress dialog
        // and a new download task.
        val dialog = HorizontalProgressDialog(this, cancelable = false)
        val task = ApkDownloadHelper.createTask(downloadUrl)
        // Progress is shown as a whole percentage: 512 of 2048 bytes gives 512/2048*100 = 25.
        DownloadTask.enqueue(
                arrayOf(task),
                OkDownloaderListener6(
                        startCallBack = {

                        },
                        completedCallBack = {
                            dialog.dismiss()
                            APKUtils.installApk(this, task.file!!, forcedUpgrade)
                        },
                        errorCallBack = {
                            Logger.d("downloadApk  下载apk失败")
                            dialog.dismiss()

                            val msg = getStringExt(R.string.common_download_error)
                            val leftBtnText = switch(
                                    isForcedUpgrade,
                                    getStringExt(R.string.common_exit),
                                    getStringExt(R.string.common_cancel)
                            )
                            val rightBtnText = getStringExt(R.string.common_retry)

                            TwoButtonDialog(
                                    this,
                                    "",
                                    message = msg,
                                    leftText = leftBtnText,
                                    rightText = rightBtnText,
                                    cancelCallback = {
                                        if (isForcedUpgrade) finish()
                                    }, confirmCallback = {
                                downloadApk(isForcedUpgrade, downloadUrl, forcedUpgrade)
                            }
                            )
                        },
                        progressCallback = { progress, total ->
                            dialog.setProgress((progress.toFloat() / total * 100).toInt())
                        }
                )
        )
    }

    /**
     * Opens the system permission settings; the return is handled in onActivityResult.
     */
    fun setPermission() {
        permissionManager.openSystemPermissionSetting(REQUEST_CODE_SETTING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from settings checks the permissions again; other request codes are handled
        // only by super.
        if (requestCode == REQUEST_CODE_SETTING) {
            checkPermission()
            return
        }
    }

    /**
     * 开始跳转
     */
    private fun beginToJump() {
        //需要加载主界面了
        mIsNeedToStartMain = true
        //计算当前停留的时间
        var realStayTime = System.currentTimeMillis() - this@SplashActivity.mFirstIntoTime
        //判定时间是否已经超过了需要停留的时间，如果有就取需要停留的时间，否则取实际停留的时间
        realStayTime = if (realStayTime > this@SplashActivity.mStayTime) this@SplashActivity.mStayTime else realStayTime

        Logger.d("检查完成开始跳转 需要停留时间 ${this@SplashActivity.mStayTime - realStayTime}")
        // The runnable navigates only if the activity is still alive and the flag is set. It
        // clears the flag first, then opens Main if the user is logged in or Login otherwise,
        // unbinds the network monitor and finishes.
        val runnable = Runnable {
            Logger.d("检查完成开始跳转 mIsNeedToStartMain=$mIsNeedToStartMain")
            if (!isFinishing) {
                if (!isDestroyed) {
                    if (mIsNeedToStartMain) {
                        mIsNeedToStartMain = false
                        //检查用户是否处于登录
                        if (LoginManager.isLoggedIn) {
                            //已登录 跳转Main
                            Navigator.showMainActivity(this)
                            //关闭监听
                            NetworkMonitor.unBind()
                            finish()
                        } else {
                            //未登录 跳转Login
                            Navigator.showLogin(this)
                            //关闭监听
                            NetworkMonitor.unBind()
                            finish()
                        }
                    }
                }
            }
        }

        // For example, with mStayTime 3500 and 1200 ms elapsed, the runnable waits 2300 ms. With
        // 5000 ms elapsed, the elapsed time is clamped to 3500, this comes to 0 and the runnable
        // is posted at once.
        val requireStayTime = this@SplashActivity.mStayTime - realStayTime

        if (requireStayTime > 0) {
            //跳转到加载界面
            Handler(Looper.getMainLooper()).postDelayed(runnable, requireStayTime)
        } else {
            //跳转到加载界面
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    override fun onDestroy() {
        // Unbinding here also covers exits that do not go through the jump runnable or the license
        // dialog, such as the permission dialog's exit button.
        NetworkMonitor.unBind()
        super.onDestroy()
    }

}
