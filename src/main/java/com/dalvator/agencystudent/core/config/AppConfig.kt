/*
 * Runs app-wide setup and holds fixed app values. init points the image loader at its cache
 * directory, installs a global OkDownload instance, clears old logs once, and sets the main colour
 * for TwoButtonDialog. The other properties return hard-coded values such as the app id, version,
 * page size and agency id.
 */
package com.dalvator.agencystudent.core.config

import android.app.Application
import android.content.Context

import com.dalvator.agencystudent.BuildConfig
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.platform.http.UAInterceptor
import com.dalvator.imageloader.ImageLoaderConfig
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object AppConfig {

    fun init(context: Application) {
        ImageLoaderConfig.init(FileUtils.getImageParentFile().path)
        setupDownloader(context)
        clearHistoryLog()
        iniCustomView()
    }

    private fun iniCustomView() {
        TwoButtonDialog.init(R.color.main_color)
    }

    private fun clearHistoryLog() {
        // A flag kept in KV means the log directory is cleared only on the first call; while the
        // flag stays true, later calls skip the step.
        val handlerOldLog = KV.get("handlerOldLog", false)
        if (!handlerOldLog) {
            FileUtils.clearLogDir()
            KV.set("handlerOldLog", true)
        }
    }

    val appId: String
        get() = "com.jinshi.student"

    val isSuperDeveloper: Boolean
        get() = BuildConfig.SUPER_ADMIN

    val versionCode: Int
        get() = 94

    val versionName: String
        get() = "1.5.0"

    val buildTime: String
        get() = "2021-02-18 14:32"

    val isDebug: Boolean
        get() = false

    const val PAGE_SIZE = 20

    val agencyId: String
        get() = "10100"

    private fun setupDownloader(context: Context) {
        val builder = OkDownload.Builder(context)
        // Downloads go through OkHttp with 30-second write, read and connect timeouts and with
        // UAInterceptor added to every request.
        val httpBuilder = OkHttpClient.Builder()
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(UAInterceptor())
        val factory = DownloadOkHttp3Connection.Factory()
            .setBuilder(httpBuilder)
        factory.builder()
        builder.connectionFactory(factory)
        // Any exception from installing the singleton is caught, so init goes on to the remaining
        // setup steps.
        try {
            OkDownload.setSingletonInstance(builder.build())
        } catch (e: Exception) {
        }
    }
}
