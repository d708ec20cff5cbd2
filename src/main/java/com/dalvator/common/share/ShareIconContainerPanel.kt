package com.dalvator.common.share

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * The share panel at the bottom of the screen: one icon for each platform given to updateShareTo
 * (ShareHelper.WE_CHAT, WE_CHAT_CIRCLE, QQ, QQ_ZONE) above a cancel button, with a preview of what
 * is shared. A tap on an icon closes the panel and hands the share content and the platform to the
 * listener.
 *
 * The mode says what is shared: MODE_VIEW an image of a view (or a ready bitmap), MODE_WEB a web
 * link, MODE_IMAGE_URL an image by its URL, shown through a view that displays it.
 */
class ShareIconContainerPanel private constructor(
    private val cancelable: Boolean,
    private val mode: Int
) {

    companion object {
        const val MODE_VIEW = 1
        const val MODE_WEB = 2
        const val MODE_IMAGE_URL = 3

        fun getInstance(cancelable: Boolean, mode: Int) = ShareIconContainerPanel(cancelable, mode)
    }

    private var mShareView: View? = null
    private var mIsShowPreview = true
    private var mBitmap: Bitmap? = null
    private var mShareInfo: ShareInfo? = null
    private var mShareTo = IntArray(0)
    private var mShowImagePreview = false
    private var mShowWebPreview = false
    private var mListener: ((ShareInfo, SHARE_MEDIA) -> Unit)? = null

    /**
     * Shares bitmap, or when it is null an image of the view as it is drawn now.
     */
    fun setShareView(view: View, isShowPreview: Boolean = true, bitmap: Bitmap? = null) = apply {
        mShareView = view
        mIsShowPreview = isShowPreview
        mBitmap = bitmap
    }

    fun setWebData(shareInfo: ShareInfo) = apply {
        mShareInfo = shareInfo
    }

    fun setShowImage(view: View, shareInfo: ShareInfo) = apply {
        mShareView = view
        mShareInfo = shareInfo
    }

    /**
     * The platforms to offer, in order; showImagePreview shows the image above the icons,
     * showWebPreview the link's title and address.
     */
    fun updateShareTo(shareTo: IntArray, showImagePreview: Boolean, showWebPreview: Boolean) = apply {
        mShareTo = shareTo
        mShowImagePreview = showImagePreview
        mShowWebPreview = showWebPreview
    }

    fun setOnShareIconClickListener(listener: (ShareInfo, SHARE_MEDIA) -> Unit) = apply {
        mListener = listener
    }

    fun showShare(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Every mode but MODE_VIEW shares mShareInfo, so without it the panel is not shown at all.
        if (mode != MODE_VIEW && mShareInfo == null) return

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_icon_panel, null)
        val dialog = Dialog(activity)
        dialog.setContentView(view)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val previewImageView = view.findViewById<ImageView>(R.id.sharePreviewImageView)
        val shareView = mShareView
        // MODE_VIEW previews only a given bitmap. Other modes draw the view, which is null while
        // it has no size.
        val previewBitmap = if (mode == MODE_VIEW) mBitmap else shareView?.let { drawView(it) }
        // Only when no ready bitmap exists: the live view is shown instead of a still.
        if (mShowImagePreview && mode == MODE_VIEW && mIsShowPreview && mBitmap == null && shareView != null) {
            // the view itself is the preview; its image is taken when an icon is tapped, once it is laid out
            view.findViewById<FrameLayout>(R.id.sharePreviewViewContainer).addView(shareView)
            previewImageView.beGone()
        } else if (mShowImagePreview && (mode != MODE_VIEW || mIsShowPreview) && previewBitmap != null) {
            previewImageView.setImageBitmap(previewBitmap)
            previewImageView.beVisible()
        } else {
            previewImageView.beGone()
        }

        val webCardLayout = view.findViewById<LinearLayout>(R.id.shareWebCardLayout)
        val shareInfo = mShareInfo
        if (mShowWebPreview && mode == MODE_WEB && shareInfo != null) {
            // Falls back to showTitle, then to an empty title.
            view.findViewById<TextView>(R.id.shareWebTitleTextView).text = shareInfo.title ?: shareInfo.showTitle ?: ""
            view.findViewById<TextView>(R.id.shareWebUrlTextView).text = shareInfo.url ?: ""
            webCardLayout.beVisible()
        } else {
            webCardLayout.beGone()
        }

        val iconContainer = view.findViewById<LinearLayout>(R.id.shareIconContainer)
        for (shareTo in mShareTo) {
            // Codes other than the four platforms are skipped, so label and icon only fall to
            // their else branch for QQ_ZONE.
            val media = toMedia(shareTo) ?: continue
            val iconView = TextView(activity).apply {
                text = label(shareTo)
                gravity = Gravity.CENTER
                textSize = 12f
                setTextColor(0xFF333333.toInt())
                setCompoundDrawablesWithIntrinsicBounds(0, icon(shareTo), 0, 0)
                compoundDrawablePadding = DisplayUtils.dp2px(activity, 6f)
                // Weight 1 with zero width gives every icon an equal share of the row.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                setNoDoubleClickCallback {
                    // The panel closes first. The listener runs only when buildShareInfo gives
                    // content.
                    dialog.dismiss()
                    buildShareInfo()?.let { mListener?.invoke(it, media) }
                }
            }
            iconContainer.addView(iconView)
        }

        view.findViewById<TextView>(R.id.shareCancelTextView).setNoDoubleClickCallback {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun buildShareInfo(): ShareInfo? = when (mode) {
        // A given bitmap wins. Otherwise the view is drawn at tap time, when it has been laid out
        // in the preview.
        MODE_VIEW -> ShareInfo.newImgShareInfo(mBitmap ?: mShareView?.let { drawView(it) })
        else -> mShareInfo
    }

    /**
     * The view as it is drawn now; null while it has no size.
     */
    private fun drawView(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        // ARGB_8888 keeps transparency at 4 bytes a pixel, e.g. 1080 × 1920 takes 8,294,400 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun toMedia(shareTo: Int): SHARE_MEDIA? = when (shareTo) {
        ShareHelper.WE_CHAT -> SHARE_MEDIA.WEIXIN
        ShareHelper.WE_CHAT_CIRCLE -> SHARE_MEDIA.WEIXIN_CIRCLE
        ShareHelper.QQ -> SHARE_MEDIA.QQ
        ShareHelper.QQ_ZONE -> SHARE_MEDIA.QZONE
        else -> null
    }

    private fun label(shareTo: Int): String = when (shareTo) {
        ShareHelper.WE_CHAT -> "微信"
        ShareHelper.WE_CHAT_CIRCLE -> "朋友圈"
        ShareHelper.QQ -> "QQ"
        else -> "QQ空间"
    }

    private fun icon(shareTo: Int): Int = when (shareTo) {
        ShareHelper.WE_CHAT -> R.drawable.share_icon_wechat
        ShareHelper.WE_CHAT_CIRCLE -> R.drawable.share_icon_wechat_circle
        ShareHelper.QQ -> R.drawable.share_icon_qq
        else -> R.drawable.share_icon_qzone
    }
}
