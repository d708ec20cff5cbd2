/*
 * Shows a live-class photo question panel with a thumbnail of the current homework item, a tip
 * line and an upload progress bar. Callers move it through show, upload, then uploadSuccess or
 * uploadFailure, and finally hide. Each of these steps redraws the thumbnail and rewrites the tip
 * text and color. The stored item lets a thumbnail tap hand its url to the preview callback, and
 * lets isSameHomework match incoming results by id. Showing and hiding both ask the parent drag
 * layout to recompute its own visibility.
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
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setMarginBottom
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.imageloader.GlideApp
import kotlinx.android.synthetic.main.live_class_stub_question_panel.view.*

class LiveClassQuestionView(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {

    // Item whose image is on display. It is null after hide, so thumbnail taps then do nothing and
    // isSameHomework returns false for every id.
    private var mCurrentItem: HomeworkItem? = null
    private var mPreviewHomeworkCallback: ((String)->Unit)? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.live_class_stub_question_panel, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners are attached only after XML inflation finishes, so the synthetic child views
        // from the inflated stub layout are available by then.
        initView()
    }

    private fun initView() {
        setBackgroundResource(R.drawable.bg_take_photo)
        // The button does not take the photo itself; it forwards an internal event to the shared
        // behavior manager.
        takePhotoBtn.setNoDoubleClickCallback(callback = {
            val cmd = InternalEvent().apply {
                eventType = 9
            }
            LiveClassBehaviorManager.receiveInternalEvent(cmd)
        })

        exerciseImageView.setNoDoubleClickCallback(callback = {
            mCurrentItem?.run {
                if (!url.isNullOrEmpty()) {
                    // This fires only when a preview callback has been registered and the current
                    // item has a non-empty url.
                    mPreviewHomeworkCallback?.invoke(mCurrentItem!!.url!!)
                }
            }
        })


        // A 20dp bottom margin is converted to pixels for this view's layout params.
        setMarginBottom(DisplayUtils.dp2px(context, 20F))
    }

    fun setPreviewHomeworkClick(callback: ((String)->Unit)) {
        mPreviewHomeworkCallback = callback
    }

    fun show(item: HomeworkItem?) {
        // A repeat call while the panel is already shown is ignored, so it cannot reset the item
        // or tip during an upload; isShown also requires every ancestor to be visible.
        if (!this.isShown) {
            mCurrentItem = item
            beVisible()
            imageViewRoundedCorners(item?.url)
            setTipColor(context.getColorExt(R.color.color_black1))
            updateTip(resources.getString(R.string.question_take_photo_tip))
            refreshParentVisibleState()
        }
    }

    // The direct parent must be a LiveClassDragLayout, or this cast throws ClassCastException.
    private fun refreshParentVisibleState() {
        (parent as LiveClassDragLayout).refreshParentVisibleState()
    }

    fun upload(item: HomeworkItem?) {
        mCurrentItem = item
        imageViewRoundedCorners(item?.url)
        // The spinner stays visible until uploadSuccess, uploadFailure or hide hides it again.
        progressBar.beVisible()
        updateTip(context.getStringExt(R.string.question_uploading))
        setTipColor(context.getColorExt(R.color.color_black1))
    }

    fun uploadSuccess(item: HomeworkItem?) {
        mCurrentItem = item
        imageViewRoundedCorners(item?.url)
        progressBar.beGone()
        updateTip(context.getStringExt(R.string.question_upload_img_success))
        setTipColor(context.getColorExt(R.color.color_black1))
    }

    // mCurrentItem is left unchanged here, so the failed item can still be matched by
    // isSameHomework and previewed by its url.
    fun uploadFailure() {
        GlideApp
            .with(exerciseImageView)
            .load(R.drawable.icon_homework_upload_fail)
            .transform(RoundedCorners(2))
            .into(exerciseImageView)
        progressBar.beGone()
        updateTip(context.getStringExt(R.string.question_upload_img_failure))
        // Red marks the failure state; every other state uses color_black1.
        setTipColor(context.getColorExt(R.color.color_red))
    }

    fun isSameHomework(homeworkID: String): Boolean {
        return homeworkID == mCurrentItem?.id
    }

    fun hide() {
        // Clearing the item first means stale upload callbacks no longer match via isSameHomework
        // once the panel is hidden.
        mCurrentItem = null
        progressBar.beGone()
        this.beGone()
        refreshParentVisibleState()
    }

    private fun updateTip(tip: String) {
        takePhotoTipTv.text = tip
    }

    private fun setTipColor(color: Int) {
        takePhotoTipTv.setTextColor(color)
    }

    private fun imageViewRoundedCorners(url: String?) {
        // Images are only loaded while hosted by an Activity that is still alive
        if (context is Activity) {
            if (!(context as Activity).isFinishing) {
                // A null url or a failed load shows the shared error drawable, which also serves
                // as the loading placeholder.
                GlideApp
                    .with(exerciseImageView)
                    .load(url)
                    .placeholder(com.dalvator.common.R.drawable.error_img_place)
                    .error(com.dalvator.common.R.drawable.error_img_place)
                    .transform(RoundedCorners(dp2px(2)))
                    .into(exerciseImageView)
            }
        }
    }
}
