/*
 * Shares a local video with one chosen chat app. The file is exposed through this app's
 * FileProvider, which must be declared under the package name plus ".fileprovider". The code then
 * queries activities that accept a video/mp4 send intent and pins the intent to the target package
 * when one matches. If nothing matches, it shows an install prompt instead of starting an
 * activity.
 */
package com.dalvator.common.share

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.dalvator.common.utils.ToastUtils
import java.io.File

object LocalShareHelper {

    enum class LocalSharePlatform {
        WEIXIN,QQ
    }
    fun shareVideo(context: Context, file: File, platform: LocalSharePlatform) {
        var shareVideoUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider",file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/mp4"
        intent.putExtra(Intent.EXTRA_STREAM, shareVideoUri)
        val resInfo = context.packageManager.queryIntentActivities(intent, 0)
        for (info in resInfo) {

            val packageName = info.activityInfo.packageName
            // contains, not equals, is used, so any resolving package whose name includes the
            // target id counts, but setPackage always receives the exact id.
            if (packageName.contains(getPackage(platform))) {
                intent.setPackage(getPackage(platform))
            }
        }

        if (intent.getPackage().isNullOrEmpty()) {

            ToastUtils.showToast("请先安装${if(platform == LocalSharePlatform.WEIXIN) "微信"  else "QQ"}")
        }else {
            context.startActivity(intent)
        }
    }

    private fun getPackage(sharePlatform: LocalSharePlatform):String{
        return when (sharePlatform) {
            LocalSharePlatform.WEIXIN -> {
                "com.tencent.mm"
            }
            LocalSharePlatform.QQ -> {
                "com.tencent.mobileqq"
            }
        }
    }
}
