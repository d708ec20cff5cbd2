package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalvator.agencystudent.features.liveclass.CSingleUserLayout
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.model.CDrawTouchResponse
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout
import com.dalvator.agencystudent.features.liveclass.views.LiveClassVideoPlayer
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.utils.Logger

class CDrawManager {
    private lateinit var mTemporalLayout: CDrawTemporalLayout

    private lateinit var mVisibleSize: Size
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout

    private val mainThreadHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private var mOnStageTeacherView: CSingleUserLayout? = null

    private var mOnStageTeacherRect: Rect? = null
    private var mOnStageMyselfViewRotateCameraRect: Rect? = null
    private lateinit var mOnStageStudentViewList: ArrayList<Triple<CSingleUserLayout, Rect, Int>>
    private var mOnStageLayout: LiveClassOnStageDragLayout? = null

    fun getMOnStageTeacherView(): CSingleUserLayout? {
        return mOnStageTeacherView
    }

    fun getMOnStageTeacherRect(): Rect? {
        return mOnStageTeacherRect
    }

    // region teacher on stage view management

    fun relocateTeacherView(toHere: Boolean, teacherView: CSingleUserLayout?) {
        if (toHere) {
            // A view is placed only when no teacher view is on stage. A second call with another
            // view leaves the current one in place.
            if (this.mOnStageTeacherView == null && teacherView != null) {
                this.mOnStageTeacherView = teacherView
                //这里是一个特殊的view
                this.mOnStageTeacherView?.tag = 90002

                // Side is 1.5 times the list width, truncated to an int. The view is square.
                var teacherViewInitSize = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()

                var teacherViewParam = RelativeLayout.LayoutParams(teacherViewInitSize, teacherViewInitSize)
                // Centres the square in the visible area. For example, a 1000x600 area with side
                // 150 gives leftMargin 425 and topMargin 225.
                teacherViewParam.topMargin = (mVisibleSize.height / 2) - (teacherViewInitSize / 2)
                teacherViewParam.leftMargin = (mVisibleSize.width / 2) - (teacherViewInitSize / 2)

                this.mOnStageTeacherView?.layoutParams = teacherViewParam

                // These bounds repeat the margin arithmetic above, so the hit-test rect matches
                // where the view is laid out.
                val teacherLayoutLeft = mVisibleSize.width / 2 - (teacherViewInitSize / 2)
                val teacherLayoutTop = mVisibleSize.height / 2 - (teacherViewInitSize / 2)
                val teacherLayoutRight = (mVisibleSize.width / 2) + (teacherViewInitSize / 2)
                val teacherLayoutBottom = (mVisibleSize.height / 2) + (teacherViewInitSize / 2)
                this.mOnStageTeacherRect = Rect(teacherLayoutLeft, teacherLayoutTop, teacherLayoutRight, teacherLayoutBottom)
                mOnStageLayout?.addTeacherViewToHere(this.mOnStageTeacherView!!, mOnStageTeacherRect!!)
            }
        } else {
            // Removing does nothing when no teacher view is on stage.
            this.mOnStageTeacherView?.let { onStageView ->
                mOnStageLayout?.removeTeacherViewFromHere(onStageView)
                this.mOnStageTeacherView = null
                this.mOnStageTeacherRect = null
            }
        }

        // Grid mode is reselected in every case, even when the call changed nothing.
        mOnStageLayout?.reallySelectIsToGridMode()
    }

    private fun isInTeacherView(xOffset: Int, yOffset: Int): Boolean {
        if (mOnStageTeacherView != null) {

            mOnStageTeacherRect?.let {
                // Comparisons are strict, so a touch exactly on the border does not count as
                // inside.
                if (xOffset > it.left && yOffset > it.top && xOffset < it.right && yOffset < it.bottom) {
                    return true
                }
            }
        }
        return false
    }


    private fun isInStudentView(xOffset: Int, yOffset: Int): Boolean {

        return false
    }


    private fun isInMyselfRotateCameraView(xOffset: Int, yOffset: Int): Boolean {
        // Only true when a stage entry's third value, as a string, equals the logged-in uid. The
        // student list must be initialised before this runs, or the lateinit access throws.
        if (mOnStageMyselfViewRotateCameraRect != null && mOnStageStudentViewList.find { it.third.toString() == LoginManager.uid } != null) {
            mOnStageMyselfViewRotateCameraRect?.let {
                if (it.contains(xOffset, yOffset)) {
                    Logger.d("=============in myself camera rotate")
                    return true
                }
            }
        }
        return false
    }


    private fun moveStudentOnStageView(touchData: CDrawTouchResponse) {
    }

    private fun moveTeacherOnStageView(touchData: CDrawTouchResponse) {
        if (mOnStageTeacherView != null && mOnStageTeacherRect != null) {
            mOnStageTeacherRect?.let { userRect ->

                userRect.offset(touchData.mOffsetMoveX, touchData.mOffsetMoveY)
                var isBorderBoolean = false

                var top = userRect.top
                var left = userRect.left
                if (top < 0) {
                    isBorderBoolean = true
                    top = 0
                }
                if (left < 0) {
                    isBorderBoolean = true
                    left = 0
                }
                // These limits keep the right and bottom edges inside the temporal layout. If the
                // view is larger than the layout, the limit goes negative and the margin ends up
                // negative as well.
                val leftMaxOffset = mTemporalLayout.width - mOnStageTeacherView!!.width
                val topMaxOffset = mTemporalLayout.height - mOnStageTeacherView!!.height
                if (left > leftMaxOffset) {
                    isBorderBoolean = true
                    left = leftMaxOffset
                }
                if (top > topMaxOffset) {
                    isBorderBoolean = true
                    top = topMaxOffset
                }

                var layoutParameters = mOnStageTeacherView!!.layoutParams
                // Only margin-based params can be repositioned. With any other type the view stays
                // put while the rect has already moved.
                if (layoutParameters is ViewGroup.MarginLayoutParams) {
                    layoutParameters.topMargin = top
                    layoutParameters.leftMargin = left
                    mOnStageTeacherView!!.layoutParams = layoutParameters
                }

                // Rect sync is posted so it runs after the next layout pass. By then the view
                // holds its clamped bounds. Without it the rect keeps the unclamped offset past
                // the edge, and hit tests drift away from the drawn view.
                if (isBorderBoolean) {
                    // the view was clamped to the layout, so sync the rect after layout
                    mOnStageTeacherView!!.post {
                        mOnStageTeacherRect!!.left = mOnStageTeacherView!!.left
                        mOnStageTeacherRect!!.right = mOnStageTeacherView!!.right
                        mOnStageTeacherRect!!.top = mOnStageTeacherView!!.top
                        mOnStageTeacherRect!!.bottom = mOnStageTeacherView!!.bottom
                    }
                }
            }
        }
    }

    fun moveBlackboard(xOffset: Int) {

        mTemporalLayout.moveBlackboard(xOffset)
    }

    fun removeVideoCard() {
        mTemporalLayout.removeVideoCard()
    }

    fun pauseVideoCard(action: ActionVideoCardPlayStatus) {
        mTemporalLayout.pauseVideoCard(action)
    }

    fun updateVideoCard(action: ActionVideoCardPlayStatus, receivedVideoCardHeartbeatTimes: Long) {
        mTemporalLayout.updateVideoCard(action, receivedVideoCardHeartbeatTimes)
    }

    fun getVideoCard(): LiveClassVideoPlayer? {

        // Falls back to null with an error log instead of calling into the layout.
        when (mTemporalLayout) {

            null -> {
                Logger.e("mTemporalLayout 为空 非常奇怪的问题")
                return null
            }
            else -> {
                return mTemporalLayout.getVideoCard()

            }
        }
    }

    fun addPPTAnimation(action: ActionVideoCardPlayStatus) {
        mBackImageLayout.addAnimationView(action)
    }

    companion object
}
