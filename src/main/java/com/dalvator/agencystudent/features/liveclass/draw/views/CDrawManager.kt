package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.widget.RelativeLayout
import android.widget.ScrollView
import cn.renrezo.android.ktx.core.view.DebounceAction
import com.dalvator.agencystudent.features.liveclass.CSingleUserLayout
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.manager.SCDrawSaveRestoreManager
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout

class CDrawManager {

    companion object {
        // 绘图模式 (兼容只画 / 拖动老师视频)
        private const val DRAW_MODE_DRAW = 0
        private const val DRAW_MODE_MOVE_TEACHER = 1
        private const val DRAW_MODE_MOVE_STUDENT = 2
        /**
         * Tolerance in milliseconds for a shape touch delay.
         */
        private const val SHAPE_TOUCH_DELAY_TOLERANCE = 200

        private const val DRAW_POINT_SEND_SIZE = 3
        private const val FLAG_FIRST_DRAW_ACTION = 1

    }

    lateinit var mDataSource: SCDrawDataSourceInterface
    //待绘制
    private var mArrayOfPendingDrawingActions: ArrayList<SCDrawingAction> = arrayListOf()
    var mSaveRestoreManager: SCDrawSaveRestoreManager = SCDrawSaveRestoreManager()
    /**
     * Caps how many screens the board may hold, so the page count stays bounded at 100.
     */
    private val mMaxNumberOfScreen = 100 //最大屏幕数控制
    /**
     * 承载layout
     */
    private var mTouchView: CDrawTouchView? = null
    /**
     * lateinit views must be set before first use, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private var mTemporalSketchDrawBoard: CDrawTemporalView? = null
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    private lateinit var mScrollLayout: RelativeLayout
    private lateinit var mScrollBoard: ScrollView
    private var mOnStageLayout: LiveClassOnStageDragLayout? = null
    var mDrawFacility: SCDrawFacility = SCDrawFacility()

    /**
     * 需要自动发送的点集合
     */
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = arrayListOf()
    // 绘制指令发送后, 记录最后一条绘制指令.
    private var mLastX = 0
    private var mLastY = 0
    // 当前绘图模式
    private var mDrawMode = 0
    /**
     * 页面集
     */
    private var mPageSet = DrawingPageSet()
    /**
     * An empty key means no page is current yet.
     */
    private var mCurPageKey: String = ""
    //当前页号
    var mPageNum = 0
    //绘画的id
    var mCurrentDrawingPathID: Long = 0
    //画布上右侧需要显示的最大页数
    private var mUnderlyingViewPageNum = 0
    private var mStoreOnlyOffset = 0F
    private var mStoreOnlyPageKey: String = ""

    private var mBrushOption: SCBrushOpt = SCBrushOpt(
            SCBrushMode.LINE,
            SCBrushColor.getSCBrushColor0(),
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
    )
    /**
     * Lazy, so the Handler bound to the main looper is made only on first use, and posts from any
     * thread always run on the UI thread.
     */
    private val mainThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    //开启滑动放大缩小
    private var mEnableTouchZooming = false
    //开启移动绘制，默认不开启
    private var mEnableTouchDrawing = false
    //画布最大的y坐标
    private var mMaxYOfBgAndFgImages = 0
    //标记是否第一次绘制动作，用这个获取绘制第一个动作的时间戳
    private var mPFlag: Int = 0
    //获取绘制第一个动作时的时间戳
    private var mTimeStampTouchDown: Long = 0L
    //是否重新设置过
    private var mInitMaterial = false
    /**
     * 是否拖拽/缩放时，上报白板位置
     */
    private var mNeedReportDrawStatus = false
    /**
     * 推流，互动课堂等透传的视流区域信息
     */
    var mOnStageTeacherView: CSingleUserLayout? = null
    private var mHoldingLayout: DrawingViewLayout? = null
    var mOnStageTeacherRect: Rect? = null
    /**
     * Each entry pairs a student's layout with its on-stage rect and an Int; the initial capacity
     * of 3 only sizes the backing array and sets no limit.
     */
    var mOnStageStudentViewList: ArrayList<Triple<CSingleUserLayout, Rect, Int>> = ArrayList(3)
    var mOnStageMyselfViewRotateCameraRect: Rect? = null
    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null
    //路径资源文件下载的list
    private val mPathResourceDownloadList: MutableMap<String, Pair<SCDrawingAction, DrawLayer>> = mutableMapOf()

    private var mArrayOfTotalPoints: ArrayList<PointF> = arrayListOf()
    private var mAutoHideEraserOrPointer: DebounceAction? = null
    //记录绘制的路径点集合
    private val mBufferPath: ArrayList<Point> = ArrayList()
    //素材文档id
    var mMaterialID: Long = 0L
    /**
     * 上报可视区域大小
     */
    var mNeedVisibleSize = Size(0, 0)
    /**
     * 显示区域的大小
     */
    private lateinit var mVisibleSize: Size
    // 白板偏移量
    var mTopOffset = 0
    private var mZoomedOffsetX = 0
    // 当前发送的顶部偏移量, 取白板滚动位置
    private val curSendTopOffset: () -> Int = {
        mScrollBoard.scrollY
    }
    private val arrayOfEraserNotCommit = arrayListOf<SCPath>()
    /**
     * 缩放
     */
    private var mInitZoomScaleInZoomView = 1.5F

    //最小缩放的倍数
    private val mMinScalingRatio = 1F
    //最大缩放的倍数
    private val mMaxScalingRatio = 3F
    //当前缩放比例
    private var mZoomScale = 1F
    /**
     * 在zoom view上的时候，初始就根据白板大小定位好位置
     */
    private var mInitPageBoundInZoomView = 0

}
