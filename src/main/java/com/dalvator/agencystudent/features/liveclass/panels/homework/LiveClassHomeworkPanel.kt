/*
 * Lazily inflates a homework panel from a ViewStub and switches it between showing an existing
 * item, uploading, upload success and upload failure. Each display method calls inflate() first,
 * so the lateinit views are bound before use. mCurrentItem holds the item whose id answers
 * isSameHomework and whose URL is used when the image is tapped. The take-photo button sends an
 * internal event to LiveClassBehaviorManager. Tapping a loaded image marks the homework through
 * LiveClassHomeworkDataManger, hides the red point and passes the URL to the preview callback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.agencystudent.bean.liveclass.InternalEvent
import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.extensions.dp2px
import com.dalvator.agencystudent.features.liveclass.interfaces.LiveClassEventHandler
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.imageloader.GlideApp
import com.jinshi.student.R as JinshiR

class LiveClassHomeworkPanel constructor(private val mStubPanel: ViewStub) {
    /**
     * The stub's context must implement LiveClassEventHandler; otherwise this cast throws when the
     * panel is constructed.
     */
    private val mEventHandler = mStubPanel.context as LiveClassEventHandler
    private lateinit var mPanel: View
    private lateinit var mTipTv: TextView
    private lateinit var mTakePhotoBtn: View
    private lateinit var mImageView: ImageView
    private lateinit var mRedPointIv: ImageView
    private lateinit var imageContainer: RelativeLayout
    /**
     * Null means no homework is shown, and the image click then does nothing.
     */
    private var mCurrentItem: HomeworkItem? = null
    private var mSubmissionCallback: ((homeworkId: String) -> Unit)? = null
    private var mPreviewHomeworkCallback: ((imgUrl: String) -> Unit)? = null

    fun setSubmissionClick(callback: ((homeworkId: String) -> Unit)) {
        mSubmissionCallback = callback
    }

    fun setPreviewHomeworkClick(callback: ((imgUrl: String) -> Unit)) {
        mPreviewHomeworkCallback = callback
    }

    fun show(item: HomeworkItem?) {
        inflate()
        mPanel.beVisible()
        mCurrentItem = item
        if (mCurrentItem != null) {
            item?.url
            // judge selects one of three tip texts: -1, 0, and any other value falls to the else
            // branch.
            when (item?.judge) {
                -1 -> {
                    updateTip("作业已提交")
                }
                0 -> {
                    updateTip("老师已批阅，再加把劲！")
                }
                else -> {
                    updateTip("老师已批阅：特别棒！")
                }
            }
            // The red point only changes when needTip is non-null; otherwise it keeps its previous
            // state.
            item?.needTip?.let { showRedPoint(it) }
        } else {
            // With no item, the dotted border marks an empty slot and the red point is cleared.
            imageContainer.setBackgroundResource(R.drawable.bg_dotted_line_border)
            updateTip("请在草稿纸上作答，然后拍照上传")
            showRedPoint(false)
        }
        // Runs in both branches, so an empty slot still gets the 48dp rounded image request.
        imageViewRoundedCorners(mCurrentItem?.url)
    }

    /**
     * Makes the panel visible without touching the item, tip or image, unlike show().
     */
    fun showByControlView() {
        inflate()
        mPanel.beVisible()
    }

    fun hide() {
        inflate()
        mPanel.beGone()
    }

    /**
     * The image shrinks to 24dp for the loading gif, and mCurrentItem is replaced before the
     * upload finishes.
     */
    fun upload(item: HomeworkItem?) {
        inflate()
        mCurrentItem = item
        imageContainer.background = null
        mPanel.beVisible()
        resetImageView(24f)
        mImageView.loadGif(R.drawable.loading)
        mTipTv.text = "正在上传..."
    }

    fun uploadSuccess(item: HomeworkItem?) {
        inflate()
        mCurrentItem = item
        mPanel.beVisible()
        imageContainer.background = null
        // Back to 48dp, matching the override size in imageViewRoundedCorners.
        resetImageView(48f)
        imageViewRoundedCorners(item?.url)
        mTipTv.text = "作业已提交"
    }

    /**
     * mCurrentItem is left unchanged, so tapping the failure icon still previews the previous
     * item's URL if it had one.
     */
    fun uploadFail() {
        inflate()
        mPanel.beVisible()
        resetImageView(48f)
        GlideApp.with(mImageView)
            .load(R.drawable.icon_homework_upload_fail)
            .transform(RoundedCorners(2))
            .into(mImageView)
        mTipTv.text = "上传失败，请重新提交"
    }

    fun updateTip(tip: String) {
        inflate()
        mTipTv.text = tip
    }

    fun showRedPoint(show: Boolean) {
        inflate()
        if (show) {
            mRedPointIv.beVisible()
        } else {
            mRedPointIv.beGone()
        }
    }

    /**
     * The isInflated check keeps ViewStub.inflate() from running twice, since a stub without a
     * parent cannot be inflated again.
     */
    private fun inflate() {
        if (!isInflated()) {
            mPanel = mStubPanel.inflate()
            mTipTv = mPanel.findViewById(JinshiR.id.takePhotoTipTv)
            mTakePhotoBtn = mPanel.findViewById(JinshiR.id.takePhotoBtn)
            mImageView = mPanel.findViewById(JinshiR.id.exerciseImageView)
            imageContainer = mPanel.findViewById(R.id.imageContainer)
            mRedPointIv = mPanel.findViewById(JinshiR.id.redPointIv)
            // The click is forwarded to the behavior manager as internal event type 8
            mTakePhotoBtn.setOnClickListener {
                val event = InternalEvent()
                event.eventType = 8
                LiveClassBehaviorManager.receiveInternalEvent(event)
            }
            mImageView.setOnClickListener {
                // The item is marked with updateHomework(id, false) and the red point hidden
                // before the preview callback receives the URL.
                if (mCurrentItem != null && !mCurrentItem?.url.isNullOrEmpty()) {
                    LiveClassHomeworkDataManger.updateHomework(mCurrentItem?.id ?: "", false)
                    showRedPoint(false)
                    mPreviewHomeworkCallback?.invoke(mCurrentItem?.url ?: "")
                }
            }
        }
    }

    /**
     * size is in dp and is converted to px for both width and height, so the image stays square.
     */
    private fun resetImageView(size: Float) {
        val layoutParams = mImageView.layoutParams
        layoutParams.width = DisplayUtils.dp2px(mPanel.context, size)
        layoutParams.height = DisplayUtils.dp2px(mPanel.context, size)
        mImageView.layoutParams = layoutParams
    }

    // A ViewStub is detached from its parent once it has been inflated
    private fun isInflated(): Boolean {
        return mStubPanel.parent == null
    }

    /**
     * isInflated is checked first so the lateinit mPanel is never read before inflation.
     */
    fun isShown(): Boolean {
        return isInflated() && mPanel.isVisible()
    }

    /**
     * A null mCurrentItem gives false, because a String never equals null.
     */
    fun isSameHomework(homeworkID: String): Boolean {
        return homeworkID == mCurrentItem?.id
    }

    /**
     * The same drawable serves as placeholder and error; the image is decoded at 48dp and given a
     * 16px corner radius.
     */
    private fun imageViewRoundedCorners(url: String?) {
        GlideApp
            .with(mImageView)
            .load(url)
            .placeholder(
                com.dalvator.common.R.drawable.error_img_place
            )
            .error(
                com.dalvator.common.R.drawable.error_img_place
            ).override(dp2px(48)).transform(RoundedCorners(16)).into(mImageView)
    }
}
