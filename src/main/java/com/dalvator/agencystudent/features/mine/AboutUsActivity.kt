/*
 * Shows the About page, where a click checks the remote upgrade info and either reports that the
 * app is current or offers an upgrade. Accepting the upgrade downloads the APK with a progress
 * dialog and then installs it. The flow runs initialize, then handleUpgradeStatus, then
 * showUpgradeAppDialog, then downloadApk. The progressDialog field is shared between the download
 * callbacks, and a failed download can restart the whole download through a retry dialog.
 */
package com.dalvator.agencystudent.features.mine

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.extensions.ApkDownloadHelper
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.download.OkDownloaderListener6
import com.dalvator.agencystudent.view.TitleView
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.UpgradeAppDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.APKUtils
import com.dalvator.common.utils.Logger
import com.liulishuo.okdownload.DownloadTask

@Route(path = NavigatorProtocol.ABOUT_US_PAGE)
class AboutUsActivity : StudentBaseActivity() {
    /**
     * Replaced on every downloadApk call, so the callbacks always dismiss or update the dialog of
     * the most recent attempt.
     */
    private var progressDialog :HorizontalProgressDialog? =null
    override fun layoutId(): Int {
        return R.layout.base_activity_about_us
    }

    override fun initialize() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            finish()
        }

        val checkAppUpdateTV: TextView = findViewById<TextView>(R.id.checkAppUpdateTV)
        // If RemoteConfig has no upgrade info, the click does nothing and shows no dialog.
        checkAppUpdateTV.setNoDoubleClickCallback {
            //判断升级
            RemoteConfig.getUpgradeInfo()?.let { upgradeInfo->
                handleUpgradeStatus(upgradeInfo.isUpgrade(AppConfig.versionCode))
            }
        }

        val jumpToOfficialWebsiteTV: TextView = findViewById<TextView>(R.id.jumpToOfficialWebsiteTV)
        jumpToOfficialWebsiteTV.setNoDoubleClickCallback {
            Navigator.showH5Activity(this, "https://www.official-site.example", getStringExt(R.string.app_name))

        }
        // The label shows the installed version name from AppConfig.
        findViewById<TextView>(R.id.checkAppUpdateTV).text = "检查更新（当前版本V${AppConfig.versionName}）"
    }


    /**
     * The first value decides whether an upgrade is offered, and the second is passed on as the
     * forced-upgrade flag.
     */
    private fun handleUpgradeStatus(pair: Pair<Boolean, Boolean>){
        // Skips showing any dialog while the activity is finishing.
        if (isFinishing){
            return
        }
        if (pair.first){
            //需要更新
            showUpgradeAppDialog(pair.second)
        }else{
            //已经是最新版本
            SingleButtonDialog(this, getStringExt(R.string.prompt),
                "当前已是最新版本", getStringExt(R.string.i_know))
        }
    }

    private fun showUpgradeAppDialog(isForcedUpgrade: Boolean) {
        // Reads the upgrade info again instead of receiving it from the caller, so a null result
        // here shows nothing.
        RemoteConfig.getUpgradeInfo()?.let { upgradeInfo->
            val content = upgradeInfo.upgradeContent.content ?: ""
            val isCanceledOnTouchOutside = !isForcedUpgrade //是否允许点击外部取消
            // A forced upgrade cannot be dismissed by touching outside the dialog, its left button
            // reads as exit, and pressing it closes this activity.
            val cancelID = if (isCanceledOnTouchOutside) R.string.dialog_left_button_text else R.string.exit
            val downloadUrl = upgradeInfo.upgradeContent.apkUrl
            // 没有下载地址时不弹升级框
            if (downloadUrl.isNullOrEmpty()) {
                // Returns from the enclosing function, so no upgrade dialog appears without an APK
                // URL.
                return
            }
            UpgradeAppDialog(activity = this, message = content,
                leftText = getString(cancelID), cancelable = isCanceledOnTouchOutside, cancelCallback = {
                    if (isForcedUpgrade) {
                        finish()
                    }
                }, upgradeCallback = {
                    downloadApk(isForcedUpgrade, downloadUrl, false)
                })

        }
    }


    /**
     * Enqueues one task built by ApkDownloadHelper. On completion it installs task.file, and on
     * error it offers a retry that calls this method again with the same arguments.
     */
    fun downloadApk(isForcedUpgrade: Boolean, downloadUrl: String, forcedUpgrade: Boolean) {
        // The dialog cannot be cancelled, so it stays until the completed or error callback
        // dismisses it.
        progressDialog = HorizontalProgressDialog(this, cancelable = false)
        val task = ApkDownloadHelper.createTask(downloadUrl)
        DownloadTask.enqueue(arrayOf(task),
            OkDownloaderListener6 (
                startCallBack = {
                },
                completedCallBack = {
                    //关闭下载进度
                    progressDialog?.dismiss()
                    APKUtils.installApk(this, task.file!!, forcedUpgrade)
                },
                errorCallBack = {
                    Logger.e("downloadApk  下载apk失败")
                    progressDialog?.dismiss()
                    val leftName = "取消"
                    val rightName = "重试"
                    TwoButtonDialog(this, "", "下载失败请重试",
                        leftText = leftName, rightText = rightName, cancelCallback = {
                        }, confirmCallback = {
                            downloadApk(isForcedUpgrade, downloadUrl, forcedUpgrade)
                        })
                },
                progressCallback ={
                    cur,total->
                    run {
                        // Converts the byte counts to a whole percent that toInt truncates, for
                        // example 700 of 2048 gives 34.18 and shows 34.
                        val percent = cur.toFloat() / total * 100
                        progressDialog?.setProgress(percent.toInt())
                    }
                }
            ))

    }


}
