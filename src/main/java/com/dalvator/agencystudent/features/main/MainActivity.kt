/*
 * Main screen of the student app. It hosts MainFragment, loads remote config once the main
 * permissions are granted, and reacts to the result with upgrade prompts. It also handles
 * live-class billing upload results and login events published through ObservableManager.
 * initialize wires three view model observers, binds NetworkMonitor, registers as a LoggerManager
 * listener, adds the fragment, requests permissions and subscribes to three keys. A config result
 * flows through handleRemoteConfig, handleUpgradeStatus and doUpgrade to either a dialog or a red
 * dot, and an accepted dialog leads to downloadApk. Login events go through observerFunction to
 * the re-login dialog or a logout, and onDestroy releases the registrations.
 */
package com.dalvator.agencystudent.features.main

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import com.dalvator.agencystudent.core.di.viewmodel.MainViewModel
import com.dalvator.agencystudent.core.di.viewmodel.RemoteConfigViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.extensions.ApkDownloadHelper
import com.dalvator.agencystudent.features.liveclass.LiveClassActivity
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.logger.LogPushInterface
import com.dalvator.agencystudent.logger.LoggerManager
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.agencystudent.utils.download.OkDownloaderListener6
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.MyConfirmationAdvancedDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.NetworkMonitor
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Description: 主页面
 */
@Route(path = NavigatorProtocol.MAIN_STUDENT_PAGE)
class MainActivity : StudentBaseActivity(), ObserverFunction<Any>, LogPushInterface {

    /**
     * Holds the re-login dialog. showTokenValidDialog builds a new one only while this is null or
     * not showing. The dialog's callback resets it to null, and handleKickedOutWithAgora reads it.
     */
    private var tokenInvalidDialog: MyConfirmationAdvancedDialog? = null

    private val remoteConfigViewModel: RemoteConfigViewModel by viewModel()
    private val mainViewModel: MainViewModel by viewModel()
    private val mLiveClassViewModel: LiveClassViewModel by viewModel()

    /**
     * Double-press-to-exit flag, true for 2000 ms after the first back press.
     */
    private var mIsExit: Boolean = false
    /**
     * Replaced on every downloadApk call and dismissed when that download completes or fails;
     * progress callbacks write to whichever instance is current.
     */
    private var progressDialog: HorizontalProgressDialog? = null


    override fun beforeOnCreate() {
        super.beforeOnCreate()
    }


    override fun enableRequestImmerse(): Boolean {
        return true
    }

    override fun enableSwipeBack(): Boolean {
        return false
    }

    protected override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initialize() {
        super.initialize()
        Logger.d("跳转到了MainActivity")

        initViewModel()
        NetworkMonitor.bind()

        LoggerManager.addListener(this)

        // 添加主页面
        addMainFragment()
        // Remote config is loaded only from this permission callback or later on a KEY_LOGIN_STATE
        // event, so the upgrade check waits for the permission request.
        permissionManager.startRequestMainPermission {
            initConfig()
        }

        // Events on these keys are dispatched to observerFunction; onDestroy removes the first
        // two.
        ObservableManager.get().registerObserver("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE", this)
        ObservableManager.get().registerObserver("KEY_MAYBE_LOGIN_ACCOUNT_KICKED_OUT", this)
        ObservableManager.get().registerObserver("KEY_LOGIN_STATE", this)

        // Both uploads run only for a logged-in user, and any exception is caught and logged
        // rather than propagated.
        uploadCustomLog()
        uploadEventLog()

    }

    /**
     * 页面 viewModel
     */
    private fun initViewModel() {
        // Reading the property forces the lazy viewModel() delegate, so MainViewModel is created
        // here.
        mainViewModel
        observe(remoteConfigViewModel.mRemoteConfig, ::handleRemoteConfig)
        observe(mLiveClassViewModel.mBalanceInfoData, ::handlerPushLiveInterval)
        observe(mLiveClassViewModel.mRequestBalanceFailure, ::handlerPushLiveIntervalFailure)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d("重新走了 onNewIntent")
        // Returns MainFragment to tab 0 whenever a new intent reaches this instance.
        findFragment<MainFragment>(MainFragment::class.java)?.let {
            it.setTabSelected(0)
        }
    }

    private fun addMainFragment() {
        // Skips the add when a MainFragment already exists, so the container never gets a second
        // one.
        if (findFragment<MainFragment>(MainFragment::class.java) == null) {
            loadRootFragment(
                R.id.fragmentContainer,
                MainFragment()
            )
        }
    }

    private fun initConfig() {
        // 加载远程配置
        remoteConfigViewModel.loadRemoteConfig()
    }


    /**
     * 加载远程配置成功
     */
    private fun handleRemoteConfig(remoteConfig: RemoteEntity?) {
        remoteConfig?.let {
            // 刷新远程配置状态之后判断是否要升级
            handleUpgradeStatus(it.upgradeInfo.isUpgrade(AppConfig.versionCode))
            if (RemoteConfig.isShowPresent() && LoginManager.isLoggedIn) {
                // The prompt event fires only while "key_is_show_prompt" is false (the default
                // when absent), the user is logged in and isShowPresent is on.
                if (!KV.get("key_is_show_prompt", false)) {
                    ObservableManager.get().notify("KEY_SHOW_PROMPT", true)
                }
            }

        }
    }

    /**
     * 根据升级信息判断是否升级
     */
    private fun handleUpgradeStatus(pair: Pair<Boolean, Boolean>) {
        // A result arriving while the activity is finishing or destroyed is ignored, so no dialog
        // targets a closing window.
        if (!this.isFinishing && !this.isDestroyed) {
            if (pair.first) {
                doUpgrade(pair.second)
            }
        }
    }

    /**
     * 直播计费数据上传成功
     */
    private fun handlerPushLiveInterval(timeAvailable: Triple<Int, Double, Double>?) {
        Logger.d("首页上传直播计费数据成功")
        // A successful billing upload clears the per-user cache key; for example, uid 42 gives
        // "42_ConsumerRecords".
        KV.clear("${LoginManager.uid}_ConsumerRecords")
    }

    private fun handlerPushLiveIntervalFailure(pair: Pair<Int, Failure>?) {
        Logger.d("首页上传直播计费数据失败")
    }

    /**
     * 升级处理
     */
    private fun doUpgrade(isForcedUpgrade: Boolean) {
        // Forced upgrades go straight to the dialog; optional ones only mark the new version with
        // a red dot on the main fragment.
        if (isForcedUpgrade) {
            // 强制升级
            showUpgradeAppDialog(isForcedUpgrade)
        } else {
            val upgradeInfo = RemoteConfig.getUpgradeInfo()
            if (upgradeInfo != null) {
                // A null or empty currentVersionCode counts as 0, while "37" becomes 37.
                val mCurrentVersionCode =
                    if (upgradeInfo.currentVersionCode.isNullOrEmpty()) 0 else upgradeInfo.currentVersionCode!!.toInt()
                val state = RemoteConfig.loadUpgradeAppNewState()
                // 第一次直接显示红点 或者 被修改了准备再次展示
                if (state == null || state.isShowRedDot(mCurrentVersionCode)) {
                    // The red dot is shown when no state is saved yet or when the saved state
                    // reports it for this code. The code is then stored with false.
                    findFragment<MainFragment>(MainFragment::class.java)?.showRedDotByNewVersion()
                    RemoteConfig.updateAppNewState(mCurrentVersionCode, false)
                }
            }
        }
    }


    // 弹出升级对话框
    fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        // Returns without a dialog when no upgrade info is cached or its apk URL is null or empty.
        val upgradeInfo = RemoteConfig.getUpgradeInfo() ?: return

        val content = upgradeInfo.upgradeContent.content ?: ""
        val upgradeTip =
            if (isForcedUpgrade) R.string.common_exit else R.string.common_next_time_talking
        val upgradeUrl = upgradeInfo.upgradeContent.apkUrl

        if (upgradeUrl.isNullOrEmpty()) return

        // For a forced upgrade the dialog is not cancelable, and its left button reads exit and
        // finishes the activity. Otherwise it is cancelable and labelled for later.
        UpgradeAppDialog(this, content,
            getString(upgradeTip),
            cancelable = !isForcedUpgrade,
            cancelCallback = {
                if (isForcedUpgrade) {
                    this@MainActivity.finish()
                }
            },
            upgradeCallback = {
                downloadApk(isForcedUpgrade, upgradeUrl, isForcedUpgrade)
            }
        )
    }


    fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        // A new non-cancelable progress dialog is created for each attempt, including retries.
        progressDialog = HorizontalProgressDialog(this, cancelable = false)
        val downloadTask = ApkDownloadHelper.createTask(downloadUrl)
        // Of the four lambdas, the first is empty, the second dismisses and installs, the third
        // handles failure and the fourth reports progress.
        DownloadTask.enqueue(
            arrayOf(downloadTask), OkDownloaderListener6(
                {
                },
                {
                    progressDialog?.dismiss()
                    // Uses the task's file, and forcedUpgrade is passed through to the installer.
                    APKUtils.installApk(this, downloadTask.file!!, forcedUpgrade)
                },
                {
                    Logger.d("downloadApk  下载apk失败")
                    progressDialog?.dismiss()
                    // Retry calls downloadApk again with the same arguments and a fresh progress
                    // dialog. In forced mode the other button reads exit and finishes the
                    // activity; otherwise it only cancels.
                    TwoButtonDialog(
                        activity = this,
                        titleText = "",
                        message = getStringExt(R.string.common_download_error),
                        leftText = isForcedUpgrade.switch(
                            getStringExt(R.string.common_exit),
                            getStringExt(R.string.common_cancel)
                        ),
                        rightText = getStringExt(R.string.common_retry),
                        cancelCallback = {
                            if (isForcedUpgrade) {
                                finish()
                            }
                        },
                        confirmCallback = {
                            downloadApk(isForcedUpgrade, downloadUrl, forcedUpgrade)
                        });
                },
                { currentOffset: Long, totalLength: Long ->
                    // currentOffset 为已下载长度，totalLength 为总长度
                    val progress = currentOffset.toFloat() / totalLength * 100
                    // Example: 512 of 2048 bytes gives 0.25 * 100 = 25.0, shown as 25.
                    progressDialog?.setProgress(progress.toInt())
                })
        )
    }


    override fun onDestroy() {
        // Releases what initialize set up: observer keys, the logger listener and the network
        // monitor binding go before base teardown, and the data reporter is released after it.
        ObservableManager.get().removeObserver("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE")
        ObservableManager.get().removeObserver("KEY_MAYBE_LOGIN_ACCOUNT_KICKED_OUT")
        LoggerManager.removeListener(this)
        NetworkMonitor.unBind()
        super.onDestroy()
        ReporterManager.releaseDataReporter()
    }

    /**
     * 1、当账号在其他地方登陆时，自动退出账号，回到登录页面
     * 2、当账号在后台退出时，自动退出账号
     */
    override fun observerFunction(key: String, data: Any) {
        // A business error with status 110 shows the re-login dialog, a kick-out logs out, and a
        // login state change reloads remote config.
        when (key) {
            "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE" -> {
                if (data is Failure.BusinessError) {
                    data.statusCode?.let {
                        if (it == 110) {
                            showTokenValidDialog(data.errorMsg ?: "")
                        }
                    }
                }
            }
            "KEY_MAYBE_LOGIN_ACCOUNT_KICKED_OUT" -> {
                // 处理被踢出情况
                handleKickedOutWithAgora()
            }
            "KEY_LOGIN_STATE" -> {
                initConfig()
            }
        }
    }

    private fun showTokenValidDialog(errMsg: String) {
        if (!this.isFinishing) {
            //在其他地方登陆
            if (tokenInvalidDialog == null || tokenInvalidDialog?.isShowing == false) {
                // The only callback leaves any live class, logs out, clears the reference so a
                // later event can build a new dialog, opens login and finishes this activity; isOK
                // is ignored.
                tokenInvalidDialog = MyConfirmationAdvancedDialog(
                    mActivity = this,
                    hint = errMsg,
                    btnRightText = R.string.common_login,
                    hintColor = -1,
                    isHintBold = false,
                    cancelFun = { isOK ->
                        showMainActivityWithClear(StudentApplication.mCurrentActivity)
                        LoginManager.onLogout() // 清除登录数据
                        tokenInvalidDialog = null
                        Navigator.showLogin(this)
                        finish()
                    }
                )
            }
        }

    }

    /**
     * 被踢出时的处理
     */
    private fun handleKickedOutWithAgora() {
        // If the re-login dialog is showing, a kick-out only dismisses it. Otherwise it leaves any
        // live class and clears login data without opening the login page.
        if (tokenInvalidDialog?.isShowing == true) {
            tokenInvalidDialog?.dismiss()

        } else {
            // 若处于直播间，需退出课堂
            showMainActivityWithClear(StudentApplication.mCurrentActivity)
            LoginManager.onLogout() // 清除登录数据
        }
    }

    private fun showMainActivityWithClear(activity: Activity?) {
        // Only a LiveClassActivity is finished. The route with FLAG_ACTIVITY_CLEAR_TOP then
        // navigates to the main page using the given activity.
        if (activity != null && activity is LiveClassActivity) {
            activity.finish()
        }
        ARouter.getInstance().build("/student/page/main")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(activity)
    }

    override fun uploadCustomLog() {
        if (LoginManager.isLoggedIn) {
            try {
                mainViewModel.pushLog()
            } catch (e: Exception) {
                Logger.d("上传日志失败。${e.message}")
            }
        }
    }

    override fun uploadEventLog() {
        if (LoginManager.isLoggedIn) {
            try {
                mainViewModel.uploadLiveClassLog()
            } catch (e: Exception) {
                Logger.d("上传统计日志失败。${e.message}")
            }
        }
    }

    override fun onBackPressedSupport() {
        // The first press shows a toast and arms mIsExit, and the posted task disarms it after
        // 2000 ms, so only a second press within that window exits.
        if (!mIsExit) {
            toast(getStringExt(R.string.common_press_again_to_exit))
            mIsExit = true
            postRunInMain({
                mIsExit = false
            }, 2000)
        } else {
            super.onBackPressedSupport()
            finish()
            // After base handling and finish, System.exit(0) ends the whole process, not just this
            // activity.
            System.exit(0)
        }
    }


    override fun canShare(): Boolean {
        return true
    }

}
