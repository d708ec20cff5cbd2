/*
 * Holds the application context and runs one-time setup of routing, Umeng analytics and share
 * platforms, key-value storage and the image picker. init must run before appContext or any helper
 * here is used. CommonConfig must be initialised first, because initARouter and initUmeng read the
 * debug flag and the platform keys from it. Koin modules are registered separately through
 * initKoin.
 */
package com.dalvator.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.dalvator.common.di.koinHttpModule
import com.dalvator.common.di.koinViewModelModule
import com.dalvator.common.extensions.KV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import org.koin.core.KoinApplication
import java.util.Locale

object BaseCommonContext {
    /**
     * This is lateinit, so reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mAppContext: Context

    val appContext: Context
        get() = mAppContext

    fun init(context: Context) {
        // Assigned before the setup steps below because each of them reads this context.
        mAppContext = context
        initARouter()
        initUmeng()
        initKV()
        initializeAlbum()
    }

    private fun initARouter() {
        if (CommonConfig.isDebug) {
            ARouter.openLog()    // Print log
            ARouter.openDebug()  // Turn on debugging mode
            ARouter.printStackTrace() // Print log
        }
        // The cast requires init to receive an Application; an Activity context here throws
        // ClassCastException.
        ARouter.init(appContext as Application)
    }

    fun initKV() {
        KV.initialize(mAppContext)
    }

    private fun initializeAlbum() {
        val albumConfig = AlbumConfig.newBuilder(mAppContext)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView, albumFile: AlbumFile?) {
                        // Delegates to the URL overload using the file's path, so a null file
                        // sends a null URL to Glide.
                        load(imageView, albumFile?.path)
                    }

                    override fun load(imageView: ImageView, url: String?) {
                        Glide.with(imageView.context)
                                .load(url)
                                .into(imageView)
                    }
                })
                .setLocale(Locale.getDefault())
                .build()
        Album.initialize(albumConfig)
    }

    fun initKoin(koinApplication: KoinApplication) {
        // Only adds the HTTP and view-model modules to the given KoinApplication; starting Koin is
        // left to the caller.
        koinApplication.modules(listOf(koinHttpModule, koinViewModelModule))
    }

    fun getCompressPath(path: String):String{
        // Returns the path unchanged, so no compression takes place.
        return path
    }

    /**
     * 初始化友盟
     */
    private fun initUmeng(){
        // Uses the channel name "Official" and passes null as the final argument.
        UMConfigure.init(appContext, CommonConfig.getUmengKey(), "Official", UMConfigure.DEVICE_TYPE_PHONE, null)
        // 页面统计使用自动模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        //微信
        PlatformConfig.setWeixin(CommonConfig.getWxAppId(), CommonConfig.getWxAppkey())
        //QQ
        PlatformConfig.setQQZone(CommonConfig.getQQId(), CommonConfig.getQQKey())
        UMConfigure.setLogEnabled(CommonConfig.isDebug)
    }

    /***
     * 判断微信是否安装
     * @param activity context
     */
    fun isInstallWeiXin(activity: Activity): Boolean {
        // Gets the share API from the stored application context, but checks whether WeChat is
        // installed using the given activity.
        return UMShareAPI.get(BaseCommonContext.appContext).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }
}
