/*
 * Shows one homework item: a tip line with its colour, a red dot and a rounded thumbnail. show()
 * fills these from the item, makes the view visible and asks the parent LiveClassDragLayout to
 * recompute its own visibility; hide() undoes this. upload, uploadSuccess and uploadFailure step
 * the view through a photo upload using the progress bar and the tip. Tapping the photo button
 * posts an InternalEvent of type 8 to LiveClassBehaviorManager. Tapping the thumbnail marks the
 * item in LiveClassHomeworkDataManger, clears the dot and passes the url to the preview callback.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.extensions.dp2px
import com.dalvator.agencystudent.features.liveclass.panels.homework.LiveClassHomeworkDataManger
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.imageloader.GlideApp
import kotlinx.android.synthetic.main.live_class_stub_question_panel.view.*

class LiveClassHomeworkView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    // Set by show, only while the view is hidden, and by upload. Read by the thumbnail tap and by
    // isSameHomework.
    private var mCurrentItem: HomeworkItem? = null

    private var mSubmissionCallback: ((String) -> Unit)? = null

    private var mPreviewHomeworkCallback: ((String) -> Unit)? = null

    init {
        // The layout is attached to this view, so the synthetic ids used below resolve among its
        // children.
        LayoutInflater.from(context)
            .inflate(R.layout.live_class_stub_question_panel, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        setBackgroundResource(R.drawable.bg_take_photo)
        takePhotoBtn.setNoDoubleClickCallback {
            //拍照
            val internalEvent = InternalEvent()
            internalEvent.eventType = 8
            LiveClassBehaviorManager.receiveInternalEvent(internalEvent)
        }
        exerciseImageView.setNoDoubleClickCallback {
            // Nothing happens without an item with a non-empty url. The item is marked and the dot
            // cleared before the preview callback runs.
            mCurrentItem?.apply {
                if (!url.isNullOrEmpty()) {
                    LiveClassHomeworkDataManger.updateHomework(id, false)
                    showRedPoint(false)
                    mPreviewHomeworkCallback?.invoke(mCurrentItem!!.url!!)
                }
            }
        }
    }

    fun setSubmissionClick(callback: (String) -> Unit) {
        mSubmissionCallback = callback
    }

    fun setPreviewHomeworkClick(callback: (String) -> Unit) {
        mPreviewHomeworkCallback = callback
    }

    fun show(item: HomeworkItem?) {
        // While the view is already shown, the call does nothing and the current item is kept.
        if (!isShown) {
            mCurrentItem = item
            mCurrentItem?.let {
                // A judge of -1 gives the submitted tip, 0 gives the error tip in red, and any
                // other value gives the good tip.
                when (it.judge) {
                    -1 -> {
                        updateTip(context.getStringExt(R.string.homework_submitted_tip))
                        setTipColor(context.getColorExt(R.color.color_black1))
                    }
                    0 -> {
                        updateTip(context.getStringExt(R.string.homework_submitted_error))
                        setTipColor(context.getColorExt(R.color.color_red))
                    }
                    else -> {
                        updateTip(context.getStringExt(R.string.homework_submitted_good))
                        setTipColor(context.getColorExt(R.color.color_black1))
                    }
                }
                showRedPoint(it.needTip)
            } ?: let {
                updateTip(context.getStringExt(R.string.homework_take_photo_tip))
                setTipColor(context.getColorExt(R.color.color_black1))
                showRedPoint(false)
            }

            imageViewRoundedCorners(mCurrentItem?.url)
            beVisible()
            refreshParentVisibleState()
        }
    }

    // The cast throws ClassCastException if this view is placed in any other parent.
    private fun refreshParentVisibleState() {
        (parent as LiveClassDragLayout).refreshParentVisibleState()
    }

    fun showRedPoint(show: Boolean) {
        if (show) {
            redPointIv.beVisible()
        } else {
            redPointIv.beGone()
        }
    }

    fun upload(item: HomeworkItem?) {
        // Unlike show, this replaces the item whether or not the view is visible.
        mCurrentItem = item
        imageViewRoundedCorners(item?.url)
        setTipColor(context.getColorExt(R.color.color_black1))
        progressBar.beVisible()
        updateTip(context.getStringExt(R.string.homework_uploading))
    }

    fun uploadSuccess(item: HomeworkItem?) {
        // mCurrentItem is not changed here; only the thumbnail and tip come from the new item.
        progressBar.beGone()
        imageViewRoundedCorners(item?.url)
        updateTip(context.getStringExt(R.string.homework_upload_img_success))
        setTipColor(context.getColorExt(R.color.color_black1))
    }

    fun uploadFailure() {
        // RoundedCorners takes pixels, so this radius is 2 px, while imageViewRoundedCorners uses
        // dp2px(2).
        GlideApp.with(exerciseImageView)
            .load(R.drawable.icon_homework_upload_fail)
            .transform(RoundedCorners(2))
            .into(exerciseImageView)

        progressBar.beGone()
        updateTip(context.getStringExt(R.string.homework_upload_img_failure))
        setTipColor(context.getColorExt(R.color.color_red))
    }

    fun isSameHomework(homeworkID: String): Boolean {
        // Returns false whenever no item is set.
        return homeworkID == mCurrentItem?.id
    }

    fun hide() {
        progressBar.beGone()
        // GONE, not INVISIBLE, so the parent's check sees this panel as hidden.
        beGone()
        refreshParentVisibleState()
    }

    fun updateTip(tip: String) {
        takePhotoTipTv.text = tip
    }

    fun setTipColor(color: Int) {
        takePhotoTipTv.setTextColor(color)
    }

    private fun imageViewRoundedCorners(url: String?) {
        // The image is loaded only when the context is an Activity that is not finishing;
        // otherwise the thumbnail stays as it was.
        if (context is Activity && !(context as Activity).isFinishing) {
            GlideApp.with(exerciseImageView)
                .load(url)
                .placeholder(com.dalvator.common.R.drawable.error_img_place)
                .error(com.dalvator.common.R.drawable.error_img_place)
                .transform(RoundedCorners(dp2px(2)))
                .into(exerciseImageView)
        }
    }
}
