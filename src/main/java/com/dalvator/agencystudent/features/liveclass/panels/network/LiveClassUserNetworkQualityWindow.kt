/*
 * Shows a fixed-size popup beside an anchor view that reports one user's connection quality,
 * either as a single line of text or as three rows of network, video and audio status icons with
 * notes. A caller fills the content with setSingleNote or setContent, which both record the user
 * id and return the same window so showPop can be chained, then shows it with showPop or
 * showOrDismissPop. The recorded id is cleared to -1 on dismiss, so isShowing and dismiss(userId)
 * act only while the popup is open for that user.
 */
package com.dalvator.agencystudent.features.liveclass.panels.network

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.validateActivity
import com.dalvator.common.utils.DisplayUtils

class LiveClassUserNetworkQualityWindow(val context: Context) {
    /**
     * Id of the user whose content was last set. -1 means none. isShowing compares against it so a
     * caller can tell whose data is on screen.
     */
    private var mCurrentUid = -1
    private val popupWindow: PopupWindow

    private val arrowLeftImageView: ImageView
    private val arrowRightImageView: ImageView
    private val networkStateImageView: ImageView
    private val networkStateTextView: TextView
    private val videoStateImageView: ImageView
    private val videoStateTextView: TextView
    private val audioStateImageView: ImageView
    private val audioStateTextView: TextView

    private val networkContainer:LinearLayout
    private val videoContainer:LinearLayout
    private val audioContainer:LinearLayout

    private val singleTextView:TextView

    init {
        val localPopView = LayoutInflater.from(context).inflate(R.layout.pop_live_newtwork, null)
        localPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The popup size is fixed at 265 by 175 dp converted to pixels, not taken from the
        // measured view. showPop relies on this width and height for its offsets.
        val realHeight = DisplayUtils.dp2px(context, 175f)
        val realWidth = DisplayUtils.dp2px(context, 265f)
        popupWindow = PopupWindow(localPopView, realWidth, realHeight)
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = false


        arrowLeftImageView = localPopView.findViewById<ImageView>(R.id.arrowLeftImageView)
        arrowRightImageView = localPopView.findViewById<ImageView>(R.id.arrowRightImageView)
        networkStateImageView = localPopView.findViewById<ImageView>(R.id.networkStateImageView)
        networkStateTextView = localPopView.findViewById<TextView>(R.id.networkStateTextView)
        videoStateImageView = localPopView.findViewById<ImageView>(R.id.videoStateImageView)
        videoStateTextView = localPopView.findViewById<TextView>(R.id.videoStateTextView)
        audioStateImageView = localPopView.findViewById<ImageView>(R.id.audioStateImageView)
        audioStateTextView = localPopView.findViewById<TextView>(R.id.audioStateTextView)

        networkContainer = localPopView.findViewById<LinearLayout>(R.id.networkContainer)
        videoContainer = localPopView.findViewById<LinearLayout>(R.id.videoContainer)
        audioContainer = localPopView.findViewById<LinearLayout>(R.id.audioContainer)

        singleTextView = localPopView.findViewById<TextView>(R.id.singleTextView)

    }

    fun setSingleNote(uid: Int,displayText:String): LiveClassUserNetworkQualityWindow {
        mCurrentUid = uid
        //状态展示区域
        singleTextView.text = displayText
        singleTextView.beVisible()

        // Hiding the three rows keeps text from an earlier setContent call from showing under the
        // single note. setContent reverses these visibilities.
        networkContainer.beGone()
        videoContainer.beGone()
        audioContainer.beGone()
        return this
    }

    /**
     * networkState 0/1 未知 2 正常 3 卡顿 4 差
     * videoState 0/1 关闭 2 正常 3 卡顿 4 差
     * audioState 0/1 关闭 2 正常 3 卡顿 4 差
     */
    fun setContent(
        uid: Int,
        networkState: Int,
        networkNote: String?,
        videoState: Int,
        videoNote: String?,
        audioState: Int,
        audioNote: String?
    ): LiveClassUserNetworkQualityWindow {
        mCurrentUid = uid
        singleTextView.beGone()
        networkContainer.beVisible()
        videoContainer.beVisible()
        audioContainer.beVisible()

        //状态展示区域
        networkStateTextView.text = networkNote?:""
        videoStateTextView.text = videoNote?:""
        audioStateTextView.text = audioNote?:""


        // “网络状态” 状态变化
        when (networkState) {
            // A state outside 0 to 4 matches no branch, so the icon from the previous call stays.
            // States 0 and 1 share one icon.
            0 -> networkStateImageView.setImageResource(R.drawable.icon_network_unknown)
            1 -> networkStateImageView.setImageResource(R.drawable.icon_network_unknown)
            2 -> networkStateImageView.setImageResource(R.drawable.icon_network_ok)
            3 -> networkStateImageView.setImageResource(R.drawable.icon_network_stuck)
            4 -> networkStateImageView.setImageResource(R.drawable.icon_network_poor)
        }

        // “视频状态” 变化
        when (videoState) {
            // Each branch makes the icon visible before setting it. For a state outside 0 to 4,
            // both the icon's visibility and its image are left as they were.
            0 -> {
                videoStateImageView.beVisible()
                videoStateImageView.setImageResource(R.drawable.icon_video_close)
            }

            1 -> {
                videoStateImageView.beVisible()
                videoStateImageView.setImageResource(R.drawable.icon_video_close)
            }

            2 -> {
                videoStateImageView.beVisible()
                videoStateImageView.setImageResource(R.drawable.icon_video_ok)
            }

            3 -> {
                videoStateImageView.beVisible()
                videoStateImageView.setImageResource(R.drawable.icon_video_stuck)
            }

            4 -> {
                videoStateImageView.beVisible()
                videoStateImageView.setImageResource(R.drawable.icon_video_poor)
            }
        }
        // “音频状态”变化
        when (audioState) {
            // Same rule as the video row: out-of-range states leave the audio icon untouched.
            0 -> {
                audioStateImageView.beVisible()
                audioStateImageView.setImageResource(R.drawable.icon_audio_close)
            }

            1 -> {
                audioStateImageView.beVisible()
                audioStateImageView.setImageResource(R.drawable.icon_audio_close)
            }

            2 -> {
                audioStateImageView.beVisible()
                audioStateImageView.setImageResource(R.drawable.icon_audio_ok)
            }

            3 -> {
                audioStateImageView.beVisible()
                audioStateImageView.setImageResource(R.drawable.icon_audio_stuck)
            }

            4 -> {
                audioStateImageView.beVisible()
                audioStateImageView.setImageResource(R.drawable.icon_audio_poor)
            }
        }

        return this
    }

    fun showPop(anchorView: View) {

        val location = IntArray(2)// XY位置的临时容器 并通过getLocationInWindow给容器内赋值并获取
        anchorView.getLocationInWindow(location)
        // Gap left between anchor and popup for the arrow image. It is added on whichever side the
        // popup opens.
        val arrowWidth = DisplayUtils.dp2px(context, 10f);

        popupWindow.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        // Centers the popup vertically on the anchor. For example, at density 3 the popup height
        // is 525 px; with a 90 px anchor, yOffset = (525 - 90) / 2 = 217 (integer division). The
        // popup top then sits 217 px above the anchor top.
        val yOffset = (popupWindow.height - anchorView.height) / 2

        //判断是否显示为左边的箭头
        if (location[0] <= DisplayUtils.getScreenWidthPixels(context) / 2 - anchorView.width / 2) {
            // Chosen when the anchor's center lies in the left half of the screen. With screen
            // width 1080 and anchor width 100, the threshold is 540 - 50 = 490. An anchor at x 400
            // opens the popup to its right at 400 + 100 + 30 = 530.
            arrowLeftImageView.beVisible()
            arrowRightImageView.beGone()
            // The popup is shown only when validateActivity() returns true. The arrow visibility
            // has already been changed either way.
            if (context.validateActivity())
                popupWindow.showAtLocation(
                    anchorView,
                    Gravity.NO_GRAVITY,
                    location[0] + anchorView.width + arrowWidth,
                    location[1] - yOffset
                )
        } else {
            arrowRightImageView.beVisible()
            arrowLeftImageView.beGone()
            if (context.validateActivity())
                // The popup's right edge sits arrowWidth left of the anchor. For example, with a
                // 795 px popup and anchor x 900, the popup starts at 900 - 795 - 30 = 75.
                popupWindow.showAtLocation(
                    anchorView,
                    Gravity.NO_GRAVITY,
                    location[0] - popupWindow.width - arrowWidth,
                    location[1] - yOffset
                )
        }
    }

    fun showOrDismissPop(anchorView:View){
        // Toggles on whether the popup is open at all, not on which user it shows. An open popup
        // for another user is closed rather than switched.
        if(popupWindow.isShowing){
            dismiss()
        }else{
            showPop(anchorView)
        }
    }

    fun isShowing(uid: Int):Boolean{
        // Both checks are needed, since the id stays set after content is filled even if the popup
        // was never shown.
        return mCurrentUid == uid && popupWindow.isShowing
    }

    fun dismiss(userId:String=""){
        // An empty userId dismisses whatever is showing. A non-empty one must parse as an Int,
        // because toInt throws NumberFormatException otherwise.
        if(userId.isNotEmpty()){
            //如果指定了uid隐藏，就只隐藏指定uid的情况
            if (isShowing(userId.toInt())) {
                // The id is cleared before the validateActivity() check, so it resets even when
                // the popup's dismiss is skipped.
                mCurrentUid = -1
                if (context.validateActivity())
                    popupWindow.dismiss()
            }
        }else{
            //不管是哪个，直接隐藏
            if (popupWindow.isShowing) {
                mCurrentUid = -1
                if (context.validateActivity())
                    popupWindow.dismiss()
            }
        }
    }


}
