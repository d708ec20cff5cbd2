package com.dalvator.agencystudent.features.liveclass.draw.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.interface_.LivaClassDrawDataSourceImp
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout

/**
 * 白板: hosts the layers of the whiteboard (background images, committed strokes, foreground
 * elements and the stroke being drawn inside a scroll board; blackboard, video card and pointer
 * above it; the touch view and the on-stage videos on top) and the CDrawManager that drives them.
 */
class DrawingViewLayout : RelativeLayout {

    /**
     * What the whiteboard asks of the live class.
     */
    interface IDrawingViewCallback {
        /**
         * 课件资源未找到, pageKey is {materialId}_{pageIndex}
         */
        fun onMaterialNotFound(pageKey: String)

        /**
         * 白板图片资源未找到
         */
        fun onResourceNotFound(url: String)

        /**
         * 路径资源未找到
         */
        fun onPathResourceNotFound(action: SCDrawingAction)

        fun onPageChanged(currentPageKey: String, indicatorText: String)

        /**
         * 画板发送画图相关消息
         */
        fun drawViewSendActionMsg(scMsg: String, scType: Int)

        fun onDrawStatusReport(status: CLiveClassDrawStatusReport)

        fun downBlackboard(blackboardIndex: Int)

        fun showBlackboard(blackboardIndex: Int)

        fun isTeacher(uid: String): Boolean

        fun isAudit(): Boolean

        fun getUserName(uid: String): String
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_drawing_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_drawing_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_drawing_layout, this)
    }

    /**
     * Any method below that runs before init throws UninitializedPropertyAccessException.
     */
    lateinit var mDrawManager: CDrawManager

    /**
     * Builds the draw manager over the layers of this view; visibleSize is the size of the board
     * on screen. Must run before any other call.
     */
    fun init(liveClassCallback: IDrawingViewCallback, visibleSize: Size) {
        // The same data source goes to both the constructor and init, so both work on one state.
        val dataSource = LivaClassDrawDataSourceImp(liveClassCallback)
        // visibleSize is passed as both sizes the constructor takes.
        mDrawManager = CDrawManager(context, dataSource, visibleSize, visibleSize)
        // The layers are passed bottom-up from the inflated layout; the argument order must match
        // CDrawManager.init.
        mDrawManager.init(
            context,
            this,
            dataSource,
            visibleSize,
            liveClassCallback,
            findViewById(R.id.drawTouchView),
            findViewById(R.id.drawTemporalLayout),
            findViewById(R.id.drawForegroundLayout),
            findViewById(R.id.drawTemporalSketchBoard),
            findViewById(R.id.drawMainSketchBoard),
            findViewById(R.id.drawBackgroundLayout),
            findViewById<RelativeLayout>(R.id.drawScrollLayout),
            findViewById<ScrollView>(R.id.drawScrollBoard),
            findViewById<LiveClassOnStageDragLayout>(R.id.drawOnStageLayout)
        )
    }

    fun enqueueDrawActions(actions: ArrayList<SCDrawingAction>) {
        mDrawManager.enqueueDrawAction(actions)
    }

    fun clearAllPages() {
        mDrawManager.clearAllPages()
    }

    /**
     * A downloaded file (fileUrl, with the tag its download was recorded under) or, with no url,
     * the page without a background image.
     */
    fun updateResourceDownloadState(fileUrl: String? = null, tag: String? = null) {
        mDrawManager.updateResourceDownloadState(fileUrl, tag)
    }

    fun setWritePanelColor(color: SCBrushColor) {
        mDrawManager.setWritePanelColor(color)
    }

    fun setWritePanelMode(mode: SCBrushMode) {
        mDrawManager.setWritePanelMode(mode)
    }

    /**
     * Shows what the board shows now as a picture that slides out, to the left when toLeft, while
     * the next page is drawn under it.
     */
    fun snapshotAndMove(toLeft: Boolean) {
        // Before layout, width and height are 0 and createBitmap would throw, so no snapshot is
        // made then.
        if (width <= 0 || height <= 0) {
            return
        }
        val snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Drawn before the snapshot view is added, so the picture holds the layers but never an
        // earlier snapshot of this call.
        draw(Canvas(snapshot))
        val snapshotView = ImageView(context)
        snapshotView.setImageBitmap(snapshot)
        // Added last, so it lies above every layer, including the touch view, until the slide
        // ends.
        addView(snapshotView, LayoutParams(width, height))
        // Moves one full width in 300 ms: with width 1080 it ends at -1080 when toLeft, else at
        // 1080.
        snapshotView.animate()
            .translationX(if (toLeft) -width.toFloat() else width.toFloat())
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Removed when the slide ends so snapshots do not pile up over the board.
                    removeView(snapshotView)
                }
            })
            .start()
    }
}
