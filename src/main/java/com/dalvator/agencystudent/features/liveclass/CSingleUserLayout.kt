/*
 * Shows one participant tile in the live class: a video surface, a head-image renderer, a default
 * avatar image, offline and status icons and a name label. Every constructor inflates the same
 * layout and keeps the tile invisible until init is called. init styles the tile for a teacher or
 * a student, then calls updateViewStatus with everything off. Later state changes arrive through
 * updateViewStatus, which chooses which of the video view, head-image renderer and default image
 * is shown from the online and video-muted flags, the role and the course-type checks on
 * LiveClassDataManager. The rotate-camera button forwards clicks to one stored callback, and
 * CUserListManager reads and writes mUserID, mIsOnStage and mSortingIndex when it arranges tiles.
 */
package com.dalvator.agencystudent.features.liveclass

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.views.AgoraTextureView
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setMarginBottom
import com.dalvator.common.utils.Logger
import com.dalvator.imageloader.GlideApp
import kotlinx.android.synthetic.main.jin_view_live_class_single_user_layout.view.*

class CSingleUserLayout : RelativeLayout {

    // Assigned in each constructor right after inflation, so it is ready before init or
    // updateUserHeadImage runs.
    lateinit var mUserHeadImageRender: SCUserHeadImageRender//渲染

    // Cleared at construction; CUserListManager sets it true when it binds this tile's video view
    // as a local or remote renderer and false when it unbinds it.
    var mHasSetupRemoteRenderView = false//标记是否调用了setupSurfaceView

    // Only one listener is held: setRotateCameraListener replaces any earlier one, and while it is
    // null userClickRotateCamera does nothing.
    private var mRotateCameraHandler: (()->Unit)? = null//翻转摄像头回调
    var mUserID = 0//用户ID

    var mIsOnStage = false//是否上台
    var mIsTeacher = false//是否老师
    var mIsMyself = false//是否自己
    var mCurrentVolume = 0//记录当前音量值
    var mIsBigScreen = false//是否占全屏
    // Sort key written by CUserListManager.updateStudentVideoSessionEx: lower values come first in
    // the column, and ties are broken by mUserID.
    var mSortingIndex:Long = 0 // 学生序号

    // All three constructors do the same setup: inflate the tile layout into this view, find the
    // head-image renderer, clear the renderer flag and hide the tile until init makes it visible.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.jin_view_live_class_single_user_layout, this)
        mUserHeadImageRender = findViewById(R.id.mHeadImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.jin_view_live_class_single_user_layout, this)
        mUserHeadImageRender = findViewById(R.id.mHeadImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.jin_view_live_class_single_user_layout, this)
        mUserHeadImageRender = findViewById(R.id.mHeadImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()
    }

    // Exposes the inflated video view so the manager can hand it to the RTC communicator as a
    // renderer and set its buffer type and pixel format.
    fun getVideoView(): AgoraTextureView {
        return mVideoView
    }
    // Stores the identity flags, shows the tile, applies teacher or student styling and resets the
    // status images. It then calls updateViewStatus with online false, so a freshly initialised
    // tile always starts offline until a real status update arrives.
    fun init(userID: Int, userName: String, isTeacher: Boolean, isMyself: Boolean) {
        this.mUserID = userID
        this.mIsTeacher = isTeacher
        this.mIsMyself = isMyself

        beVisible()
        // Teacher tiles get a zero bottom margin on the head layout, the teacher mark, and teacher
        // colours and backgrounds. The teacher's rotate button keeps its space through
        // beInvisible, while student tiles remove that space with beGone.
        if (mIsTeacher) {
            //老师
            userHeadLayout.setMarginBottom(0)
            teacherMark.beVisible()
            mUserNameTextView.setTextColor(context.getColorExt(R.color.main_color))
            bottomStateLayout.setBackgroundResource(R.drawable.base_live_class_teacher_head_bottom_bg)
            mImageOffline.setImageResource(R.drawable.base_live_class_user_video_off_teacher)
            mUserNameTextView.beVisible()
            mUserNameTextView.text = userName
            mRotateCameraBtn.beInvisible()
        } else {
            //学生
            mImageOffline.setImageResource(R.drawable.base_live_class_user_offline)
            mUserNameTextView.beVisible()
            mUserNameTextView.text = userName
            mRotateCameraBtn.beGone()
        }
        mImageDefault.setImageResource(R.drawable.live_class_avatar_default)
        mImageVoiceMuted.setImageResource(R.drawable.live_class_icon_voice_mute)
        mImageWritingEnabled.setImageResource(R.drawable.live_class_writing_enabled)
        //更新
        updateViewStatus(false, false, false, 0,false, false, null, userName)
    }

    fun updateViewStatus(isOnline: Boolean, isVoiceMuted: Boolean, isVideoMuted: Boolean,videoMutedReason:Int,
                         showWritingEnabled: Boolean /*书写权限*/, showAVStuckPool: Boolean /*音/视频卡顿*/, userImageUrl: String?, userNickName: String) {
        // Returning early when a BaseActivity context is destroyed or finishing means no views are
        // touched and no image loads start after the screen goes away. Contexts that are not a
        // BaseActivity skip this check.
        if (context is BaseActivity) {
            if ((context as BaseActivity).isDestroyed) {
                //当activity销毁时，不会更新数据
                return
            }
            if ((context as BaseActivity).isFinishing) {
                return
            }
        }
        Logger.d("updateViewStatus" + mUserID + "  isOnline:" + isOnline + " mVideoView:" + mVideoView.hashCode() + " isVideoMuted:" + isVideoMuted + " isVoiceMuted:" + isVoiceMuted)
        mUserNameTextView.text = userNickName
        // Online: one of three surfaces stays visible, either the video view, the head-image
        // renderer or the default image. The choice depends on the video-muted flag, the role and
        // the course type.
        if (isOnline) {
            //在线
            mImageOffline.beGone()
            run {
                // Video muted: both live surfaces are hidden, and the default image shows an
                // avatar or a status picture instead.
                if (isVideoMuted) {
                    //视频
                    mVideoView.beGone()
                    mUserHeadImageRender.beGone()
                    if (mIsTeacher) {
                        //老师
                        mImageDefault.beVisible()
                        if (userImageUrl.isNullOrEmpty()) {
                            mImageDefault.setImageResource(R.drawable.live_class_avatar_default)
                        } else {
                            // The load is posted to the view's message queue, so it runs later on
                            // the UI thread and not inside this call.
                            mImageDefault.post {

                                mImageDefault.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                mImageDefault.loadFromUrl(userImageUrl)



                            }
                        }
                    } else {
                        //学生
                        mImageDefault.beVisible()
                        if (LiveClassDataManager.isLowPrice() || LiveClassDataManager.isOnlyTeacherRtmHead()) {
                            mImageDefault.post {
                                // userImageUrl is read as a drawable resource ID here. A numeric
                                // string such as "12345" loads that resource, while null or any
                                // non-numeric text, including a real URL, falls back to
                                // default_avator_1.
                                val resId = userImageUrl?.toIntOrNull() ?: R.drawable.default_avator_1
                                GlideApp.with(mImageDefault).load(resId).into(mImageDefault)

                            }
                        } else {
                            // A videoMutedReason of 0 shows the camera-off picture, and any other
                            // value shows the disabled-device picture. CUserListManager passes 1
                            // when userState.isFallback is true and 0 otherwise.
                            if (videoMutedReason==0){
                                mImageDefault.setImageResource(R.drawable.base_live_class_user_off_video)
                            }else{
                                //禁用设备
                                mImageDefault.setImageResource(R.drawable.ipad_live_head_wifibed1)
                            }
                        }

                    }
                } else {
                    //视频
                    mImageOffline.beGone()
                    // Because of short-circuit evaluation, mPermissionManager!! is only reached
                    // when isLowPrice() is false and mIsMyself is true.
                    if (LiveClassDataManager.isLowPrice() || (mIsMyself && !LiveClassDataManager.mPermissionManager!!.hasCameraPermission())) {
                        //便宜课，或没有摄像头权限
                        mVideoView.beGone()
                        mUserHeadImageRender.beGone()
                        mImageDefault.beVisible()
                        mImageDefault.post {
                            val resId = userImageUrl?.toIntOrNull() ?: R.drawable.default_avator_1
                            GlideApp.with(mImageDefault).load(resId).into(mImageDefault)

                        }
                    } else {
                        if (LiveClassDataManager.isImageUserHeadCourse()) {
                            //学生头像课
                            if (mIsTeacher || !LiveClassDataManager.isOnlyTeacherRtmHead()) {
                                //老师图片视频展示， 学生图片展示
                                mVideoView.beGone()
                                mUserHeadImageRender.beVisible()
                                mImageDefault.beGone()
                            } else {
                                //学生图片视频隐藏,显示头像

                                mVideoView.beGone()
                                mUserHeadImageRender.beGone()
                                mUserHeadImageRender.beGone()
                                mImageDefault.beVisible()
                                mImageDefault.post {
                                    val resId = userImageUrl?.toIntOrNull() ?: R.drawable.default_avator_1
                                    GlideApp.with(mImageDefault).load(resId).into(mImageDefault)

                                }
                            }
                        } else {
                            //实录课
                            mVideoView.beVisible()
                            mUserHeadImageRender.beGone()
                            mImageDefault.beGone()
                        }
                    }
                };
            }
            // The bottom icons follow the flags: attend is always enabled online, audio is enabled
            // when voice is not muted, and video is enabled when video is not muted.
            mImageWritingEnabled.beVisibleIf(showWritingEnabled)
            bottomAttendIV.isEnabled=true;
            bottomAudioIV.isEnabled=!isVoiceMuted;
            bottomVideoIV.isEnabled=!isVideoMuted;

        } else {
            //离线
            mVideoView.beGone()
            mUserHeadImageRender.beGone()
            mImageOffline.beVisible()
            mImageDefault.beGone()
            mImageVoiceMuted.beGone()//不显示
            mImageWritingEnabled.beGone()

            bottomAttendIV.isEnabled=false
            bottomAudioIV.isEnabled=false;
            bottomVideoIV.isEnabled=false;
        }
    }

    fun updateVolume(volume: Int) {
    }


    fun userClickRotateCamera() {

        mRotateCameraHandler?.invoke()
    }

    fun setRotateCameraListener(listener: () -> Unit) {
        mRotateCameraHandler = listener
    }


    //翻转摄像头按钮
    fun showRotateCameraButton(show: Boolean) {
        // The button shows only when requested and isLowPrice() is false. Hiding uses beInvisible,
        // so the button keeps its space in the layout.
        if (show && !LiveClassDataManager.isLowPrice()) {
            mRotateCameraBtn.beVisible()
        } else
            mRotateCameraBtn.beInvisible()

    }
    // Each bitmap goes to the head-image renderer, which updateViewStatus only makes visible in
    // the head-image course branch.
    fun updateUserHeadImage(bitmap:Bitmap){
        mUserHeadImageRender.pushNewHighFPSNewBitmap(bitmap)
    }

    fun getRotateCameraBtn(): View {
        return mRotateCameraBtn
    }
}
