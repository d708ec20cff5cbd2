/*
 * Builds a course invitation card from a CourseDetail or a CourseScheduleDetailEntity and passes
 * it to ShareHelper. createShareView inflates the card, fills in its text and avatars, and then
 * calls adjustShareView. With a preview, the card is sized at once and handed over as a view.
 * Without a preview, the card is sized only after both avatar loads finish; it is then rendered
 * through view2Bitmap, centred on a scaled background image, and handed over as a bitmap. The
 * progress indicator shown for the no-preview path is hidden again in adjustShareView.
 */
package com.dalvator.agencystudent.features.course.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CourseDetail
import com.dalvator.agencystudent.bean.CourseScheduleDetailEntity
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.extensions.loadCircularImg
import com.dalvator.common.extensions.toast
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BystanderShareUtil {
    /**
     * 展示 分享的View
     * isShowPreview 是否自定义预览，默认展示，不展示的时候直接进入三方分享
     */
    fun createShareView(
        activity: BaseActivity?, courseInfo: CourseDetail?,
        courseScheduleDetailEntity: CourseScheduleDetailEntity?, isShowPreview: Boolean = true
    ) {
        // When both sources are null, the method returns before showing any progress, so nothing
        // is left to hide.
        if (courseInfo == null && courseScheduleDetailEntity == null) {
            return
        }
        // Progress is shown only for a StudentBaseActivity on the no-preview path, which matches
        // the condition adjustShareView uses to hide it.
        if (activity != null && activity is StudentBaseActivity) {
            if (!isShowPreview) { //没有预览的时候主动显示加载框
                activity.showProgress()
            }
        }
        val shareView = LayoutInflater.from(activity)
            .inflate(R.layout.view_share_new, null, false)
        val courseStartTimeTV = shareView.findViewById<TextView>(R.id.courseStartTimeTV)
        val mainTeacherNameTV = shareView.findViewById<TextView>(R.id.mainTeacherNameTV)
        val teacherAvatarIV = shareView.findViewById<ImageView>(com.jinshi.student.R.id.teacherAvatarIV)
        val courseNumberTV = shareView.findViewById<TextView>(R.id.courseNumberTV)
        val studentAvatar = shareView.findViewById<ImageView>(R.id.studentAvatar)
        val studentNameInfoTV = shareView.findViewById<TextView>(R.id.studentNameInfoTV)
        // Both sources are applied in turn, so when both are non-null the schedule entity's values
        // overwrite those taken from courseInfo.
        var teacherAvatar: String? = ""
        var courseCode: String? = ""
        var courseStartTime: String? = ""
        var teacherName: String? = ""
        if (courseInfo != null) {
            courseCode = courseInfo.getCourseScheduleId()
            courseStartTime = courseInfo.getCourseTime()
            teacherAvatar = courseInfo.getTeacherImageUrl()
            teacherName = courseInfo.lecture_teacher?.region_user_name
        }
        if (courseScheduleDetailEntity != null) {
            courseCode = courseScheduleDetailEntity.getCourseScheduleID()
            courseStartTime = courseScheduleDetailEntity.getCourseTime()
            teacherAvatar = courseScheduleDetailEntity.getTeacherImageUrl()
            teacherName = courseScheduleDetailEntity.getTeacherNickName()
        }

        // Only the start time falls back to an empty string when null; the other fields are
        // assigned as they come.
        courseStartTimeTV.text = courseStartTime ?: ""
        courseNumberTV.text = courseCode
        studentNameInfoTV.text = LoginManager.nickName + "邀请你上直播课"
        mainTeacherNameTV.text = teacherName
        // The counter is shared by the two load callbacks below, so only the second callback to
        // run reaches 2 and triggers the render.
        var count = 0
        val studentAvatarUrl = LoginManager.userInfo?.image_file_addr
        if (isShowPreview) {
            teacherAvatarIV.loadCircularImg(teacherAvatar)
            studentAvatar.loadCircularImg(studentAvatarUrl)
            // The inner shareContentLayout is what gets sized and shared, not the inflated root.
            val shareContentLayout = shareView.findViewById<RelativeLayout>(R.id.shareContentLayout)
            adjustShareView(isShowPreview, activity, shareContentLayout)
        } else {
            // Without a preview the share card is rendered straight to a bitmap, so it must wait
            // until both avatar loads have finished, loaded or failed: each end increments count.
            teacherAvatarIV.loadCircularImg(teacherAvatar, callback = {
                count++
                if (count == 2) {
                    // The coroutine waits 500 ms off the main thread, then switches to Main,
                    // because views may only be measured and drawn there.
                    GlobalScope.launch {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            val shareContentLayout = shareView.findViewById<RelativeLayout>(R.id.shareContentLayout)
                            adjustShareView(isShowPreview, activity, shareContentLayout)
                        }
                    }
                }
            })
            studentAvatar.loadCircularImg(studentAvatarUrl, callback = {
                count++
                if (count == 2) {
                    GlobalScope.launch {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            val shareContentLayout = shareView.findViewById<RelativeLayout>(R.id.shareContentLayout)
                            adjustShareView(isShowPreview, activity, shareContentLayout)
                        }
                    }
                }
            })
        }
    }

    /**
     * 调整View的大小并开始分享 isShowPreview 是否预览
     */
    private fun adjustShareView(isShowPreview: Boolean, activity: BaseActivity?, shareView: View) {
        // This hides the progress indicator shown in createShareView, under the same activity and
        // no-preview conditions.
        if (activity != null && activity is StudentBaseActivity && !isShowPreview) {
            activity.hideProgress()
        }
        if (isShowPreview) {
            if (activity != null) {
                // The content layout is detached from the inflated root, because a view that still
                // has a parent cannot be added to another one.
                if (shareView.parent != null) {
                    (shareView.parent as ViewGroup).removeView(shareView)
                }
                // The card takes the smaller screen side less 20 dp. For example, on a 1080×2340
                // screen, if dp2px(20) returns 60, the result is min(1020, 2280) = 1020.
                val widthPixels = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 20f)
                val heightPixels = DisplayUtils.getScreenHeightPixels(activity) - DisplayUtils.dp2px(activity, 20f)
                val screenMinSize = if (widthPixels <= heightPixels) widthPixels else heightPixels
                //设置分享View的宽度和高度
                shareView.layoutParams = RelativeLayout.LayoutParams(screenMinSize, RelativeLayout.LayoutParams.WRAP_CONTENT)
                startShare(shareView, activity, isShowPreview)
            }
        } else {
            if (activity != null) {
                val widthPixels = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 20f)
                val heightPixels = DisplayUtils.getScreenHeightPixels(activity) - DisplayUtils.dp2px(activity, 20f)
                var screenMinSize = if (widthPixels <= heightPixels) widthPixels else heightPixels

                //设置分享View的宽度和高度
                shareView.measure(0, 0)
                val shareHeight = shareView.measuredHeight
                Logger.d("shareView height = $shareHeight")
                shareView.layoutParams = RelativeLayout.LayoutParams(screenMinSize, shareView.measuredHeight)
                // A measured height of 0 makes view2Bitmap return null, which leads to the toast
                // below.
                val bitmap = view2Bitmap(shareView, screenMinSize, shareView.measuredHeight)
                if (bitmap == null) {
                    activity.toast("生成分享图片失败")
                    return
                }
                val shareBgBitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.bg_course_share_full)
                val initialW = shareBgBitmap.width
                val initialH = shareBgBitmap.height

                // The background uses the full smaller screen side with no 20 dp margin, so it
                // ends up wider than the card drawn on top of it.
                val screenWidthMinSize = if (DisplayUtils.getScreenWidthPixels(activity) > DisplayUtils.getScreenHeightPixels(activity)) {
                    DisplayUtils.getScreenHeightPixels(activity)
                } else {
                    DisplayUtils.getScreenWidthPixels(activity)
                }
                screenMinSize = screenWidthMinSize
                // The scaled height keeps the drawable's aspect ratio. For example, a 750×1334
                // image scaled to 1080 wide becomes 1080/750×1334 = 1920.96, truncated to 1920.
                val adjustBgBitmap = Bitmap.createScaledBitmap(shareBgBitmap, screenMinSize, screenMinSize.toFloat().div(initialW).times(initialH).toInt(), true)
                val width = adjustBgBitmap.width
                val height = adjustBgBitmap.height
                val result: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(result)
                canvas.drawBitmap(adjustBgBitmap, 0f, 0f, null)
                // The card is centred using integer halves. A 1020-wide card on a 1080-wide
                // background gets an x offset of (1080−1020)/2 = 30.
                canvas.drawBitmap(bitmap, (width - bitmap.width).div(2).toFloat(), (height - bitmap.height).div(2).toFloat(), null)
                // 保存图层，当对该图层画图时图层以外的图像不受影响
                canvas.save()
                // 恢复图层，当对该图层操作完成后对在保存和恢复之间的图层进行合并
                canvas.restore()
                if (result != null) {
                    // The view is still passed in, but on this path the composite bitmap is also
                    // supplied.
                    startShare(shareView, activity, isShowPreview, result)
                }
            }
        }
    }



/**
 * 分享
 */
    private fun startShare(shareView: View, context: BaseActivity, isShowPreview: Boolean = true, bitmap: Bitmap? = null) {
        // All sharing goes through ShareHelper, with the preview flag and optional bitmap passed
        // on as received.
        ShareHelper.showShareDialogWithShareView(context, shareView, isShowPreview, bitmap)
    }

    /**
     * 截图
     */
    private fun view2Bitmap(v: View, width: Int, height: Int): Bitmap? {
        // A zero or negative size gives null rather than attempting an empty bitmap.
        if (width <= 0 || height <= 0) {
            return null
        } else {
            Logger.d("view2Bitmap width=$width height= $height")
            // The card is never attached to a window, so it is measured with EXACTLY specs and
            // laid out by hand; otherwise width and height would stay 0.
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(width,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height,
                            View.MeasureSpec.EXACTLY))
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            // After layout, width and height equal the measured sizes, so the bitmap matches the
            // requested dimensions.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bmp)
            // Clearing to transparent lets the background image show through wherever the card
            // itself draws nothing.
            c.drawColor(Color.TRANSPARENT)
            v.draw(c)
            return bmp
        }
    }
}
