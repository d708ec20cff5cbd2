/*
 * Carries the data for one share action. type selects which of the nullable fields matter, and
 * each companion factory sets type plus the fields for one kind of share. The codes 1 to 6 are
 * local Ints. WEIXIN, WEIXIN_CIRCLE and QQ are UMeng SHARE_MEDIA platform values.
 */
package com.dalvator.common.share

import android.graphics.Bitmap
import com.umeng.socialize.bean.SHARE_MEDIA

data class ShareInfo(
    var type: Int,
    var title: String? = null,
    var summary: String? = null,
    var thumb: String? = null,
    var file: String? = null,
    var bitmap: Bitmap? = null,
    var imgUrl: String? = null,
    var url: String? = null,
    var showTitle: String? = null,
){
    companion object {

        /**
         * These are SHARE_MEDIA enum values, not Int codes, so they cannot be stored in type.
         */
        val SHARE_TYPE_WEIXIN = SHARE_MEDIA.WEIXIN //微信
        val SHARE_TYPE_WEIXIN_CIRCLE = SHARE_MEDIA.WEIXIN_CIRCLE//微信朋友圈
        val SHARE_TYPE_QQ = SHARE_MEDIA.QQ//QQ

        const val SHARE_TYPE_H5 = 1

        const val SHARE_TYPE_IMAGE_BITMAP = 2

        const val SHARE_TYPE_VIDEO = 3

        const val SHARE_TYPE_IMAGE_URL = 4

        const val SHARE_TYPE_FILE = 5

        const val SHARE_TYPE_URL= 6

        /**
         * 分享h5链接方式
         * @param url 访问的url
         * @param title 标题[String]
         * @param thumb
         * @param showTitle 展示时使用的title，当做下投屏封面
         * @return [ShareInfo]
         */
        fun newH5ShareInfo(url:String?, title: String?, thumb: String?, showTitle:String?
        ): ShareInfo {
            return ShareInfo(SHARE_TYPE_H5).apply {
                this.url = url
                this.title = title
                // summary is two spaces here rather than null or empty.
                this.summary = "  "
                this.showTitle = showTitle
                this.thumb = thumb
            }
        }

        fun createImgUrlShareInfo(imgUrl:String,thumb:String): ShareInfo {
            return ShareInfo(SHARE_TYPE_IMAGE_URL).apply {
                this.imgUrl = imgUrl
                this.thumb = thumb
            }
        }


        /***
         * 生成bitmap分享
         *
         * @param bitmap
         * @return [ShareInfo]
         */
        fun newImgShareInfo(bitmap: Bitmap?): ShareInfo {
            return ShareInfo(SHARE_TYPE_IMAGE_BITMAP).apply {
                this.bitmap = bitmap
            }
        }

        //本地文件
        fun newFileShareInfo(filePath: String): ShareInfo{
            return ShareInfo(SHARE_TYPE_FILE).apply {
                this.file = filePath
                // The same path is stored as thumb as well as file.
                this.thumb = filePath
            }
        }

        fun createUrlShareInfo(url:String): ShareInfo{
            return ShareInfo(SHARE_TYPE_URL).apply {
                // The URL is stored in file, not url, so readers of a SHARE_TYPE_URL info must
                // take it from file.
                this.file = url
            }
        }

    }
}
