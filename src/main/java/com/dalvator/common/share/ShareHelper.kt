/*
 * Sends a ShareInfo to a social platform through Umeng's ShareAction and reports the outcome to
 * the user with toasts. The dialog entry points set up a ShareIconContainerPanel with the targets
 * WE_CHAT, WE_CHAT_CIRCLE and QQ, and route each icon click back through internelShare. startShare
 * and the MINE_SHARE_MEDIA overload of share first turn their input into a SHARE_MEDIA. All of
 * these paths end in the four-argument share, which picks a media builder by info.type, attaches
 * the text and starts the action with a callback. The object holds no mutable state; it also
 * forwards a platform-install check and analytics sign-in and sign-off calls.
 */
package com.dalvator.common.share

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.zaltatro.android.logger.Logger
import com.dalvator.common.R
import com.dalvator.common.core.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMVideo
import com.umeng.socialize.media.UMWeb

import java.io.File

object ShareHelper {
    /**
     * Integer platform codes used by startShare and as target lists for the panel; startShare maps
     * only codes 1 to 3 to a SHARE_MEDIA.
     */
    const val WE_CHAT = 1
    const val WE_CHAT_CIRCLE = 2
    const val QQ = 3
    const val QQ_ZONE = 4

    fun showShareDialog(fm: FragmentManager, info: ShareInfo, vararg shareTos: Int) {

        if (shareTos.isEmpty()) {

        }

    }

    /**
     * When called with just (activity, view), Kotlin resolves to this overload rather than the
     * next one, because overloads that need no default arguments are preferred; this one calls the
     * one-argument setShareView.
     */
    fun showShareDialogWithShareView(activity: BaseActivity, view: View){
        val shareTo = intArrayOf(WE_CHAT, WE_CHAT_CIRCLE, QQ)
        // The panel's click listener hands back the ShareInfo it built and the chosen SHARE_MEDIA,
        // and internelShare attaches a ShareCallBack bound to this activity, so result toasts show
        // there.
        ShareIconContainerPanel.getInstance(true, 1)
            .setShareView(view)
            .updateShareTo(shareTo, true, false)
            .setOnShareIconClickListener { info: ShareInfo, type: SHARE_MEDIA ->
                internelShare(activity, info, type)
            }.showShare(activity)
    }

    fun showShareDialogWithShareView(activity: BaseActivity, view: View, isShowPreview : Boolean = true, bitmap: Bitmap ?= null){
        val shareTo = intArrayOf(WE_CHAT, WE_CHAT_CIRCLE, QQ)
        ShareIconContainerPanel.getInstance(true, 1)
            .setShareView(view, isShowPreview, bitmap)
            .updateShareTo(shareTo, true, false)
            .setOnShareIconClickListener { info: ShareInfo, type: SHARE_MEDIA ->
                internelShare(activity, info, type)
            }.showShare(activity)
    }

    fun showShareDialogWithShareWeb(activity: BaseActivity, shareInfo: ShareInfo){
        val shareTo = intArrayOf(WE_CHAT, WE_CHAT_CIRCLE, QQ)
        // Web-link variant: the caller's ShareInfo goes to setWebData, and the two updateShareTo
        // flags are the reverse of the view and image variants.
        ShareIconContainerPanel.getInstance(true, 2)
            .setWebData(shareInfo)
            .updateShareTo(shareTo, false, true)
            .setOnShareIconClickListener { info: ShareInfo, type: SHARE_MEDIA ->
                internelShare(activity, info, type)
            }.showShare(activity)
    }

    fun showShareDialogWithImageUrl(activity: BaseActivity, view: View, shareInfo: ShareInfo){
        val shareTo = intArrayOf(WE_CHAT, WE_CHAT_CIRCLE, QQ)
        // Image variant: the view and the ShareInfo both go to setShowImage before the same fixed
        // target list is applied.
        ShareIconContainerPanel.getInstance(true, 3)
            .setShowImage(view, shareInfo)
            .updateShareTo(shareTo, true, false)
            .setOnShareIconClickListener { info: ShareInfo, type: SHARE_MEDIA ->
                internelShare(activity, info, type)
            }.showShare(activity)
    }

    fun share(activity: Activity, info: ShareInfo, platform: MINE_SHARE_MEDIA){
        // Maps each listed MINE_SHARE_MEDIA constant onto the SHARE_MEDIA constant of the same
        // name; any value not listed falls back to SHARE_MEDIA.WEIXIN.
        val media = when (platform){
            MINE_SHARE_MEDIA.GOOGLEPLUS -> SHARE_MEDIA.GOOGLEPLUS
            MINE_SHARE_MEDIA.GENERIC -> SHARE_MEDIA.GENERIC
            MINE_SHARE_MEDIA.SMS -> SHARE_MEDIA.SMS
            MINE_SHARE_MEDIA.EMAIL -> SHARE_MEDIA.EMAIL
            MINE_SHARE_MEDIA.SINA -> SHARE_MEDIA.SINA
            MINE_SHARE_MEDIA.QZONE -> SHARE_MEDIA.QZONE
            MINE_SHARE_MEDIA.QQ -> SHARE_MEDIA.QQ
            MINE_SHARE_MEDIA.RENREN -> SHARE_MEDIA.RENREN
            MINE_SHARE_MEDIA.WEIXIN -> SHARE_MEDIA.WEIXIN
            MINE_SHARE_MEDIA.WEIXIN_CIRCLE -> SHARE_MEDIA.WEIXIN_CIRCLE
            MINE_SHARE_MEDIA.WEIXIN_FAVORITE -> SHARE_MEDIA.WEIXIN_FAVORITE
            MINE_SHARE_MEDIA.TENCENT -> SHARE_MEDIA.TENCENT
            MINE_SHARE_MEDIA.DOUBAN -> SHARE_MEDIA.DOUBAN
            MINE_SHARE_MEDIA.FACEBOOK_MESSAGER -> SHARE_MEDIA.FACEBOOK_MESSAGER
            MINE_SHARE_MEDIA.LAIWANG -> SHARE_MEDIA.LAIWANG
            MINE_SHARE_MEDIA.LAIWANG_DYNAMIC -> SHARE_MEDIA.LAIWANG_DYNAMIC
            MINE_SHARE_MEDIA.YIXIN -> SHARE_MEDIA.YIXIN
            MINE_SHARE_MEDIA.YIXIN_CIRCLE -> SHARE_MEDIA.YIXIN_CIRCLE
            MINE_SHARE_MEDIA.INSTAGRAM -> SHARE_MEDIA.INSTAGRAM
            MINE_SHARE_MEDIA.PINTEREST -> SHARE_MEDIA.PINTEREST
            MINE_SHARE_MEDIA.EVERNOTE -> SHARE_MEDIA.EVERNOTE
            MINE_SHARE_MEDIA.POCKET -> SHARE_MEDIA.POCKET
            MINE_SHARE_MEDIA.LINKEDIN -> SHARE_MEDIA.LINKEDIN
            MINE_SHARE_MEDIA.FOURSQUARE -> SHARE_MEDIA.FOURSQUARE
            MINE_SHARE_MEDIA.YNOTE -> SHARE_MEDIA.YNOTE
            MINE_SHARE_MEDIA.WHATSAPP -> SHARE_MEDIA.WHATSAPP
            MINE_SHARE_MEDIA.LINE -> SHARE_MEDIA.LINE
            MINE_SHARE_MEDIA.FLICKR -> SHARE_MEDIA.FLICKR
            MINE_SHARE_MEDIA.TUMBLR -> SHARE_MEDIA.TUMBLR
            MINE_SHARE_MEDIA.ALIPAY -> SHARE_MEDIA.ALIPAY
            MINE_SHARE_MEDIA.KAKAO -> SHARE_MEDIA.KAKAO
            MINE_SHARE_MEDIA.DROPBOX -> SHARE_MEDIA.DROPBOX
            MINE_SHARE_MEDIA.DINGTALK -> SHARE_MEDIA.DINGTALK
            MINE_SHARE_MEDIA.MORE -> SHARE_MEDIA.MORE
            else -> SHARE_MEDIA.WEIXIN
        }
        internelShare(activity, info, media)
    }

    /**
     * Gives each share a new ShareCallBack so that toasts use the activity that started it.
     */
    private fun internelShare(activity: Activity, info: ShareInfo, platform: SHARE_MEDIA){
        share(activity, info, platform, ShareCallBack(activity))
    }

    /**
     * Codes outside WE_CHAT, WE_CHAT_CIRCLE and QQ (QQ_ZONE included) reach the empty else branch,
     * so no share starts and no toast shows.
     */
    fun startShare(activity: Activity, info: ShareInfo, sharePlatform: Int) {
        when(sharePlatform){
            WE_CHAT -> {
                share(activity, info,  SHARE_MEDIA.WEIXIN,  ShareCallBack(activity))
            }
            WE_CHAT_CIRCLE -> {
                share(activity, info,  SHARE_MEDIA.WEIXIN_CIRCLE,  ShareCallBack(activity))
            }
            QQ -> {
                share(activity, info,  SHARE_MEDIA.QQ,  ShareCallBack(activity))
            }
            else -> {

            }
        }

    }

    /**
     * info.type selects the media: 1 is a web link from url, 2 a bitmap, 3 a video from file, 4 an
     * image from imgUrl, 5 an image from a local file path, and 6 text only. When a builder
     * returns null because its field is missing, no media is attached and the share still goes out
     * with text alone.
     */
    fun share(activity: Activity, info: ShareInfo, platform: SHARE_MEDIA, callback: UMShareListener) {
        val action = ShareAction(activity)
        // var because type 6 may replace it; a null title falls back to the fixed app name.
        var title: String = info.title ?: "Demo App"
        when (info.type) {
            1 -> {
                buildWebContent(activity, info)?.let {
                    action.withMedia(it)
                }
            }

            2 -> {
                buildImageContentByBitmap(activity, info)?.let {
                    action.withMedia(it)
                }
            }

            3 ->{
                buildVideoContent(activity, info)?.let {
                    action.withMedia(it)
                }
            }

            4 -> {
                buildImageContentByUrl(activity, info)?.let {
                    action.withMedia(it)
                }
            }
            5 -> {
                buildImageContentByFile(activity, info)?.let {
                    action.withMedia(it)
                }
            }
            6 -> {
                // Logs the text at error level before it is used as the share text.
                Logger.e("----   ${info.file}")
                info.file?.let { title = it }
            }
            else ->{

            }
        }

        // Runs after the type-specific step, so the title is attached to every share; for type 6
        // the text from info.file, when present, takes the title's place.
        action.withText(title)

        // The callback gets onStart, then one of onResult, onCancel or onError for this single
        // share.
        action.setPlatform(platform)
            .setCallback(callback)
            .share()
    }

    /**
     * Returns null when file is null or empty; the summary becomes the description, and the
     * thumbnail comes from getThumb.
     */
    fun buildVideoContent(activity: Activity, info: ShareInfo): UMVideo?{
        return info.file?.takeIf { it.isNotEmpty() }?.let { url ->
            UMVideo(url).apply {
                setTitle(info.title ?: "Demo App")
                setDescription(info.summary ?: "")
                setThumb(getThumb(activity, info))
            }
        }
    }

    fun buildUrlContent(activity: Activity, info: ShareInfo): UMVideo?{
        return info.file?.takeIf { it.isNotEmpty() }?.let { url ->
            UMVideo(url).apply {
                setTitle(info.title ?: "Demo App")
                setDescription(info.summary ?: "")
                setThumb(getThumb(activity, info))
            }
        }
    }

    /**
     * Only a null imgUrl yields null here; an empty string still produces a UMImage.
     */
    private fun buildImageContentByUrl(activity: Activity, info: ShareInfo): UMImage?{
        return info.imgUrl?.let { url ->
            UMImage(activity, url).apply {
                compressStyle = UMImage.CompressStyle.SCALE
                setThumb(getThumb(activity, info))
            }
        }
    }

    /**
     * file is taken as a local path; getThumbByFile builds the thumbnail from that same path, so
     * image and thumbnail come from one file.
     */
    private fun buildImageContentByFile(activity: Activity, info: ShareInfo): UMImage?{
        return info.file?.let { url ->
            UMImage(activity, File(url)).apply {
                compressStyle = UMImage.CompressStyle.SCALE
                setThumb(getThumbByFile(activity, info))
            }
        }
    }

    /**
     * Runs only when bitmap is non-null, so getThumbWithBitmap, which reuses that bitmap as the
     * thumbnail, does not reach its throw from here.
     */
    private fun buildImageContentByBitmap(activity: Activity, info: ShareInfo): UMImage?{
        return info.bitmap?.let { bitmap ->
            UMImage(activity, bitmap).apply {
                compressStyle = UMImage.CompressStyle.SCALE
                setThumb(getThumbWithBitmap(activity, info))
            }
        }
    }

    private fun buildWebContent(activity: Activity, info: ShareInfo): UMWeb?{
        // The elvis return leaves early on a null url, so the !! that follows cannot fail.
        var url: String? = info.url ?: return null
        return if (url!!.isNotEmpty()) {
            UMWeb(url).apply {
                setTitle(info.title ?: "Demo App")
                setThumb(getThumb(activity, info))
                // The description comes from showTitle, not summary as in the video builder.
                setDescription(info.showTitle ?: "")
            }
        } else {
            null
        }
    }

    private fun getThumb(activity: Activity, info: ShareInfo): UMImage{
        // A null or empty thumb falls back to SHARE_DEFAULT_ICON, so every builder that uses
        // getThumb always has a thumbnail.
        val url = info.thumb?.takeIf{ it.isNotEmpty() } ?: SHARE_DEFAULT_ICON
        return UMImage(activity, url)
            .apply {
                compressStyle = UMImage.CompressStyle.SCALE
            }
    }

    private fun getThumbByFile(activity: Activity, info: ShareInfo): UMImage{
        // Reached with a non-null file; an empty path falls back to SHARE_DEFAULT_ICON.
        val url = info.file?.takeIf{ it.isNotEmpty() } ?: SHARE_DEFAULT_ICON
        return UMImage(activity, File(url))
            .apply {
                compressStyle = UMImage.CompressStyle.SCALE
            }
    }

    /**
     * Public, so it may be called with no bitmap, in which case it throws NullPointerException
     * instead of returning a thumbnail.
     */
    fun getThumbWithBitmap(activity: Activity, info: ShareInfo): UMImage{
        info.bitmap ?:
            throw NullPointerException()

        return UMImage(activity, info.bitmap)
            .apply {
                compressStyle = UMImage.CompressStyle.SCALE
            }
    }

    fun isInstallWeiXin(activity: Activity) : Boolean{
        // Asks through the application's UMShareAPI instance whether the SHARE_MEDIA.WEIXIN client
        // is installed.
        return UMShareAPI.get(activity.application).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }

    fun onProfileSignIn(userId: String){
        // Attaches later analytics events to this user ID until onProfileSignOff is called.
        MobclickAgent.onProfileSignIn(userId)
    }

    fun onProfileSignOff(){
        MobclickAgent.onProfileSignOff()
    }

    /**
     * Open so that callers can override the toast behaviour; the activity is held for the toasts
     * and the install check.
     */
    open class ShareCallBack(val activity: Activity) : UMShareListener {
        override fun onCancel(shareMedia: SHARE_MEDIA) {
            Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show()
        }

        override fun onResult(shareMedia: SHARE_MEDIA) {
            Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show()
        }

        override fun onError(shareMedia: SHARE_MEDIA, e: Throwable) {
            // Failure reasons are split by whether the target platform's app is installed: if
            // installed, a generic failure message shows; otherwise the not-installed message
            // shows.
            if (UMShareAPI.get(activity).isInstall(activity, shareMedia)) {
                Toast.makeText(activity, R.string.share_failure, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, R.string.share_no_install_apk, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Nothing is shown when the share starts; feedback comes only at its end.
         */
        override fun onStart(shareMedia: SHARE_MEDIA) {

        }
    }

    /**
     * Remote fallback image used by getThumb and getThumbByFile when ShareInfo has no usable thumb
     * or file.
     */
    const val SHARE_DEFAULT_ICON = "http://www.share-assets.example/group_purchase/static/image/huojian.png"
}
