package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import cn.renrezo.android.ktx.core.view.DebounceAction
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.features.liveclass.CSingleUserLayout
import com.dalvator.agencystudent.features.liveclass.data.BlackboardManager
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
import com.dalvator.agencystudent.features.liveclass.data.SendSequenceNumber
import com.dalvator.agencystudent.features.liveclass.data.getDefaultMaterialAndPage
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.LineSource
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionCutImagePortion
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawCircle
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawImage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawText
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionEraseBlackBoard
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionCleanPage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionNone
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionRestore
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSelectMaterial
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionTurnPage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCPathLineChalkContent
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.manager.SCDrawSaveRestoreManager
import com.dalvator.agencystudent.features.liveclass.draw.model.CDrawTouchResponse
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingTextElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCNotificationType
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathClearRect
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathLineBrushContent
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPathLinePenContent
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCalligraphy
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathCircle
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathImage
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPathLine
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout.IDrawingViewCallback
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout
import com.dalvator.agencystudent.features.liveclass.views.LiveClassVideoPlayer
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import java.util.ArrayList
import kotlin.math.max

/**
 * Views, data source and callback are wired through init rather than through these constructor
 * parameters, so a new instance is unusable until init has run.
 */
class CDrawManager(private var iContext: Context, sDrawDataSource: SCDrawDataSourceInterface, needSize: Size, visibleSize:Size) {

    companion object {
        // 绘图模式 (兼容只画 / 拖动老师视频)
        private const val DRAW_MODE_DRAW = 0
        private const val DRAW_MODE_MOVE_TEACHER = 1
        private const val DRAW_MODE_MOVE_STUDENT = 2
        private const val SHAPE_TOUCH_DELAY_TOLERANCE = 200

        /**
         * selfDrawLineAddPoint flushes its buffer once it holds more than this many points. After
         * a touch down the first segment therefore carries the down point plus three moves, and
         * each later segment carries the carried-over last point plus three new ones, four points
         * in both cases.
         */
        private const val DRAW_POINT_SEND_SIZE = 3
        private const val FLAG_FIRST_DRAW_ACTION = 1

    }

    /**
     * Set in init, or replaced in enterZoomViewingState; it owns the reservoirs of committed
     * paths, background elements and foreground elements that the redraw methods read.
     */
    lateinit var mDataSource: SCDrawDataSourceInterface
    //待绘制
    //CG action data pool to be drawn
    private var mArrayOfPendingDrawingActions: ArrayList<SCDrawingAction> = arrayListOf()
    //path save recovery management class
    var mSaveRestoreManager: SCDrawSaveRestoreManager = SCDrawSaveRestoreManager()
    /**
     * Caps how far the board can scroll down. The delta branch of internalDrawUpDown and
     * getYMaxTopOffsetLimit compute the limit as (max(tallest background image, visible height) *
     * 100 * zoom - visible height) / zoom, so with a visible height of 600, no background and zoom
     * 1 the limit is 59400.
     */
    private val mMaxNumberOfScreen = 100 //最大屏幕数控制
    /**
     * 承载layout
     */
    private lateinit var mTouchView: CDrawTouchView
    /**
     * lateinit views must be set before first use, or access throws
     * UninitializedPropertyAccessException.
     * 层叠布局
     */
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    /**
     * Receives the data source's foreground elements through redrawForegroundLayout and is resized
     * together with the other content layers.
     */
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    /**
     * Draws the committed reservoir paths at mTopOffset; eraser strokes are also painted onto it
     * straight away in drawLinePathInView.
     */
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    /**
     * Draws the uncommitted paths in screen coordinates. repositionTemporalDrawing moves it by
     * margins so that it stays over the visible window of the scrolled content.
     */
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    /**
     * Draws background elements for mCurPageKey and is resized together with the scroll layout.
     */
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    /**
     * Parent of the content layers inside the scroll view. init sizes it to two screens, and
     * adjustScrollContents, internalZoom and internalMoveWithinPage enlarge it.
     */
    private lateinit var mScrollLayout: RelativeLayout
    /**
     * Its scrollY is what curSendTopOffset reports when image and circle actions are rewritten for
     * relaying.
     */
    private lateinit var mScrollBoard: ScrollView
    /**
     * 放了上台学生视频view list的layout
     */
    private var mOnStageLayout: LiveClassOnStageDragLayout? = null
    /**
     * Initialised with the context in init and handed to both sketch boards; enterZoomViewingState
     * replaces it with the other manager's instance.
     */
    private var mDrawFacility: SCDrawFacility = SCDrawFacility()

    /**
     * 需要自动发送的点集合
     */
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = arrayListOf() //需要展示的各种元素
    // 绘制指令发送后, 记录最后一条绘制指令.
    private var mLastX = 0
    /**
     * selfDrawLineAddPoint updates mLastX and mLastY on every down, move and up with the
     * coordinates already multiplied by 1000.
     */
    private var mLastY = 0
    // 当前绘图模式
    /**
     * Touch target chosen at touch down: 0 = self drawing, 1 = teacher view, 2 = student view
     */
    private var mDrawMode = DRAW_MODE_DRAW
    /**
     * 页面集
     * 页面集合, 用于查询页号
     */
    private var mPageSet = DrawingPageSet()
    /**
     * An empty key means no page is current yet.
     * mCurPageKey records which material page is currently displayed
     */
    // 当前页的key
    // 用来做增量绘制的判断key
    private var mCurPageKey: String = ""
    //当前页号
    var mPageNum = 0
    //绘画的id
    var mCurrentDrawingPathID: Long = 0
    //画布上右侧需要显示的最大页数
    /**
     * 缓存老师所在的页号
     */
    private var mUnderlyingViewPageNum = 0
    private var mStoreOnlyOffset = 0F
    // 仅用于增量存储绘制点的key
    private var mStoreOnlyPageKey: String = ""

    /**
     * The local brush. obtainLinesAction changes its width, and for an eraser also its mode,
     * before copying it into each line action; internalDrawTurnPage resets an eraser back to the
     * normal line brush; and internalCutImagePortion uses it as the brush of the clear rectangle.
     */
    private var mBrushOption: SCBrushOpt = SCBrushOpt(
            SCBrushMode.LINE,
            SCBrushColor.SCBrushColor0,
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
    )
    /**
     * Queue draining, scrolling and zoom relayouts are all posted through this handler, so they
     * run on the UI thread after the current message has finished.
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
    /**
     * The time stamp of touching down, used to detect taps
     */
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
    private var mOnStageTeacherView: CSingleUserLayout? = null
    /**
     * Used only by zoomViewingTurnPage to snapshot the board and play the move for the new page.
     */
    private lateinit var mHoldingLayout: DrawingViewLayout
    /**
     * Bounds of the on-stage teacher view in layout pixels, used to hit-test touch downs.
     * relocateTeacherView sets it and moveTeacherOnStageView shifts it.
     */
    private var mOnStageTeacherRect: Rect? = null
    /**
     * 上台的学生视频view list
     * Each entry pairs a student's layout with its on-stage rect and an Int; the initial capacity
     * of 3 only sizes the backing array and sets no limit.
     */
    var mOnStageStudentViewList: ArrayList<Triple<CSingleUserLayout, Rect, Int>> = ArrayList(3)
    /**
     * A 42 dp by 36 dp area at the bottom-right corner of the user's own on-stage view; a short
     * tap inside it is reported as a camera rotation.
     */
    var mOnStageMyselfViewRotateCameraRect: Rect? = null
    private lateinit var mLiveClassCallback: IDrawingViewCallback
    //路径资源文件下载的list
    // 矢量图片的的下载列表
    private val mPathResourceDownloadList: MutableMap<String, Pair<SCDrawingAction, DrawLayer>> = mutableMapOf()// <md5(url_layer_hash),Pair<Action,Layer>>

    /**
     * Touch points of the current gesture
     */
    private var mArrayOfTotalPoints: ArrayList<PointF> = arrayListOf()
    /**
     * Created on the first showEraserOrPointer call; its hide lambda keeps the argument values of
     * that first call.
     */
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
    private lateinit var mVisibleSize: Size //可视区域的size
    // 白板偏移量
    var mTopOffset = 0
    /**
     * Horizontal pan in zoomed pixels, clamped to between 0 and width * (zoom - 1). With a width
     * of 1000 and zoom 1.5 it can range from 0 to 500, and at zoom 1 it is always 0.
     */
    private var mZoomedOffsetX = 0
    // 当前发送的顶部偏移量, 取白板滚动位置
    private val curSendTopOffset: () -> Int = {
        mScrollBoard.scrollY
    }
    /**
     * Eraser strokes in progress are kept apart from mArrayOfPathsNotYetCommitted because they are
     * painted onto the main board directly. internalDrawSave moves all of them into the reservoir
     * on the next save, whatever path id that save carries.
     */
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
    /**
     * 画板放大倍数
     */
    private var mZoomScale = 1F
    /**
     * 在zoom view上的时候，初始就根据白板大小定位好位置
     * 放大画板时页号的上界
     */
    var mInitPageBoundInZoomView: Int = 0

    /**
     * Stores every view and initialises the temporal layout, both sketch boards and the background
     * layout with the callback (the sketch boards also get the draw facility). It then hands
     * mPageSet to the data source and sizes the content layers. Every later method assumes this
     * has run, since the views are lateinit.
     */
    fun init(
        context: Context,
        holdingLayout: DrawingViewLayout,
        dataSource: SCDrawDataSourceInterface,
        visibleSize: Size,
        liveClassCallback: IDrawingViewCallback,
        touchView: CDrawTouchView,
        temporalLayout: CDrawTemporalLayout,
        foregroundImageLayout: SCDrawForegroundLayout,
        temporalDrawBoard: CDrawTemporalView,
        mainDrawBoard: CDrawSketchView,
        backImageLayout: SCDrawBackgroundLayout,
        scrollLayout: RelativeLayout,
        scrollBoard: ScrollView,
        onStageViewLayout: LiveClassOnStageDragLayout
    ) {
        this.mHoldingLayout = holdingLayout
        this.mVisibleSize = visibleSize
        this.mNeedVisibleSize = visibleSize

        this.mLiveClassCallback = liveClassCallback
        mOnStageLayout = onStageViewLayout

        this.mTouchView = touchView
        this.mTouchView.init(this, mLiveClassCallback)

        this.mTemporalLayout = temporalLayout
        this.mTemporalLayout.init(this.mLiveClassCallback, visibleSize)

        mDrawFacility.init(context)
        this.mForegroundImageLayout = foregroundImageLayout
        this.mTemporalSketchDrawBoard = temporalDrawBoard
        this.mTemporalSketchDrawBoard.init(mLiveClassCallback, mDrawFacility)
        this.mMainSketchDrawBoard = mainDrawBoard
        this.mMainSketchDrawBoard.init(mLiveClassCallback, mDrawFacility, visibleSize)

        this.mBackImageLayout = backImageLayout
        this.mBackImageLayout.init(mLiveClassCallback)
        this.mScrollLayout = scrollLayout
        this.mScrollBoard = scrollBoard

        dataSource.setup(mPageSet)
        this.mDataSource = dataSource

        // The content starts two screens tall, for example 1000 x 1200 for a 1000 x 600 visible
        // size; adjustScrollContents grows it later when offsets or images reach further down.
        this.mScrollLayout.adjustSize(mVisibleSize.width, mVisibleSize.height * 2)
        this.mBackImageLayout.adjustSize(mVisibleSize.width, mVisibleSize.height * 2)
        this.mMainSketchDrawBoard.adjustSize(mVisibleSize.width, mVisibleSize.height * 2)
        this.mForegroundImageLayout.adjustSize(mVisibleSize.width, mVisibleSize.height * 2)

        // The temporal board starts with the visible size at margins 0,0, matching the unscrolled
        // content under it.
        repositionTemporalDrawing(0, 0)

    }


    /**
     * Every call posts its own drain. A drain that finds the queue already emptied by an earlier
     * one does nothing and does not repost.
     */
    fun enqueueDrawAction(drawAction: SCDrawingAction) {
        mArrayOfPendingDrawingActions.add(drawAction)
        mainThreadHandler.post { this.executePendingDrawing() }
    }

    /**
     * Actions for which isDrawType(2) holds are stored at once through executeReserveDrawing and
     * never enter the queue; the rest are queued. The relative order between the two groups is
     * therefore not kept.
     */
    fun enqueueDrawAction(drawActions: ArrayList<SCDrawingAction>) {
        val reserveList = drawActions.filter { it.isDrawType(2) }
        if (reserveList.isNotEmpty()) {
            executeReserveDrawing(reserveList)
        }
        val otherActions = drawActions.filter { !it.isDrawType(2) }
        if (otherActions.isNotEmpty()) {
            mArrayOfPendingDrawingActions.addAll(otherActions)
            mainThreadHandler.post { this.executePendingDrawing() }
        }
    }

    /**
     * The two actions are queued in this order so that, when drained, the material is set and its
     * page number reset to 0 before the turn to pageNum sets mCurPageKey.
     */
    fun queueSelectMaterialInstruction(materialID: Long, pageNum: Int, userID: Long) {
        var drawingAction: SCDrawingAction = SCDrawingActionSelectMaterial()
        drawingAction.mMaterialID = materialID
        drawingAction.mOriginatorUserID = userID
        enqueueDrawAction(drawingAction)

        drawingAction = SCDrawingActionTurnPage()
        drawingAction.mMaterialID = materialID
        drawingAction.mToPresentingPageNum = pageNum
        drawingAction.mOriginatorUserID = userID

        enqueueDrawAction(drawingAction)
    }

    /**
     * drawWidth and drawHeight describe the sender's coordinate space. internalDrawUpDown scales
     * topOffset and the deltas by visible width / drawWidth, so a drawWidth below 1 makes that
     * method return before it moves anything.
     */
    fun queueMoveUpDownInstruction(
        materialID: Long,

        pageNum: Int,

        drawWidth: Int, //原始宽
        drawHeight: Int, //原始高

        topOffset: Int,

        totalSum: Int,
        deltaOffsetX: Int,
        deltaOffsetY: Int,
        isDeltaMode: Boolean,
        userID: Long

    ) {
        val drawUpDown = SCDrawingActionMoveUpDown()
        drawUpDown.mMaterialID = materialID
        drawUpDown.mPageNum = pageNum

        drawUpDown.mTopOffset = topOffset

        drawUpDown.mTotalSum = totalSum
        drawUpDown.mDeltaOffsetX = deltaOffsetX
        drawUpDown.mDeltaOffsetY = deltaOffsetY
        drawUpDown.mIsDeltaMode = isDeltaMode

        drawUpDown.mDrawingWidth = drawWidth
        drawUpDown.mDrawingHeight = drawHeight

        drawUpDown.mOriginatorUserID = userID

        enqueueDrawAction(drawUpDown)
    }

    /*************  internal  *************/
    private fun executeReserveDrawing(actions: List<SCDrawingAction>) {
        // Stores actions without drawing them. Lines and circles go into the page named by the
        // action's page key in mPageSet, image actions are skipped, and only cut-image portions
        // marked top-up are handed to BlackboardManager.
        actions.forEach {
            when(it){
                is SCDrawingActionLine -> {
                    internalStoreReserveDrawLine(it)
                }
                is SCDrawActionDrawCircle -> {
                    internalStoreReserveDrawCircle(it)
                }
                is SCDrawActionDrawImage -> {
                }
                is SCDrawActionCutImagePortion -> {
                    if (it.mIsTopUp) {
                        BlackboardManager.instance.put(it)
                    }
                }
            }
        }
    }

    // 取队列中的一批指令，遇到下一个保存点（首个除外）为止，执行后从队列移除
    private fun executePendingDrawing() {
        // No batch runs until initMaterial has set mInitMaterial, so actions queued before that
        // wait in the list.
        if (mArrayOfPendingDrawingActions.size > 0 && mInitMaterial) {
            val actions = ArrayList<SCDrawingAction>()

            var actionIndex = -1

            for (i in mArrayOfPendingDrawingActions.indices) {
                // Index 0 is taken whatever its type, and the scan stops at the first save after
                // it. For a queue of Line, Line, Save, Line, the first drain takes the two lines;
                // the next drain starts at the Save and takes Save and Line, so a save opens a
                // batch rather than closing one.
                if (!(i == 0 || mArrayOfPendingDrawingActions[i] !is SCDrawingActionSave)) {
                    break
                }
                actionIndex = i
                // None actions are removed from the queue with the rest of the batch but never
                // reach batchProcessActions.
                if (mArrayOfPendingDrawingActions[i] !is SCDrawingActionNone) {
                    actions.add(mArrayOfPendingDrawingActions[i])
                }
            }

            // The index of the last taken action plus one is the number of entries to drop from
            // the head. Since index 0 is taken whenever the queue is non-empty, at least one entry
            // goes.
            ++actionIndex
            repeat(actionIndex) {
                mArrayOfPendingDrawingActions.removeAt(0)
            }

            if (actions.size > 0) {
                batchProcessActions(actions)
            }
        }

        // Anything left is drained 6 ms later, which frees the looper between batches; while
        // mInitMaterial is false this keeps polling every 6 ms until initMaterial runs.
        if (mArrayOfPendingDrawingActions.size > 0) {
            mainThreadHandler.postDelayed({ executePendingDrawing() }, 6)
        }
    }

    /**
     * Dispatches each action by type in queue order. The status level is raised to 1 by a page
     * turn or move and to 2 by a material selection, and the last of these in the batch decides
     * the reported level.
     */
    private fun batchProcessActions(drawActions: ArrayList<SCDrawingAction>) {
        val clientStatusInfo = CLiveClassDrawStatusReport(0, "", 0)

        drawActions.forEach {
            when(it){
                is SCDrawingActionLine -> {
                    internalDrawLine(it)
                }
                is SCDrawActionDrawCircle -> {
                    internalDrawCircle(it)
                }
                is SCDrawingActionSave -> {
                    internalDrawSave(it, false)
                }
                is SCDrawingActionRestore -> {
                    internalDrawRestore(it)
                }
                is SCDrawingActionTurnPage -> {
                    internalDrawTurnPage(it)
                    clientStatusInfo.mLevel = 1
                }
                is SCDrawingActionMoveUpDown -> {
                    internalDrawUpDown(it)
                    clientStatusInfo.mLevel = 1
                }
                is SCDrawingActionSelectMaterial -> {
                    internalSelectMaterial(it)
                    clientStatusInfo.mLevel = 2
                }
                is SCDrawingActionCleanPage -> {
                    internalCleanPage(it)
                }
                is SCDrawActionDrawImage -> {
                    internalDrawImage(it)
                }
                is SCDrawActionDrawText -> {
                    internalDrawText(it)
                }
                is SCDrawActionCutImagePortion -> {
                    internalCutImagePortion(it)
                }
                is SCDrawActionEraseBlackBoard -> {
                    internalPullDownBlackBoard(it)
                }
            }
        }

        // send client status info
        if (mNeedReportDrawStatus) {
            // The reported page is the position of mCurPageKey in mPageSet after the whole batch
            // has run.
            clientStatusInfo.mCurPageNum = mPageSet.getPageOrder(mCurPageKey)
            mLiveClassCallback.onDrawStatusReport(clientStatusInfo)
        }
    }

    // 材料不一致时，先切换材料并翻到对应页面
    private fun adjustMaterialOrPage(drawAction: SCDrawingAction) {
        // Only a different material triggers the switch, which selects the action's material and
        // then turns to the action's page. When just the page number differs, nothing happens
        // here.
        if (drawAction.mMaterialID != mMaterialID) {
            val selectMaterial = SCDrawingActionSelectMaterial()
            selectMaterial.mMaterialID = drawAction.mMaterialID
            selectMaterial.mOriginatorUserID = drawAction.mOriginatorUserID
            internalSelectMaterial(selectMaterial)

            val turnPage = SCDrawingActionTurnPage()
            turnPage.mMaterialID = drawAction.mMaterialID
            turnPage.mOriginatorUserID = drawAction.mOriginatorUserID
            turnPage.mToPresentingPageNum = drawAction.mPageNum
            internalDrawTurnPage(turnPage)
        }
    }

    /**
     * A material id of 0 returns before anything is relayed or changed. Otherwise the page number
     * is reset to 0, while mCurPageKey is left for internalDrawTurnPage to rebuild.
     */
    private fun internalSelectMaterial(drawSelectMaterial: SCDrawingActionSelectMaterial) {
        if (drawSelectMaterial.mMaterialID == 0L) {
            return
        }
        mDataSource.relayDrawAction(drawSelectMaterial)

        mMaterialID = drawSelectMaterial.mMaterialID
        mPageNum = 0
        mDataSource.changeDataMaterial(mMaterialID)
    }

    /**
     * Relays the action, then removes the blackboard shown on the temporal layout.
     */
    private fun internalPullDownBlackBoard(actionPull: SCDrawActionEraseBlackBoard) {
        Logger.d("[Develop] internalPullDownBlackBoard")
        mDataSource.relayDrawAction(actionPull)
        mTemporalLayout.removeBlackboard()
    }

    /**
     * Empties both the uncommitted paths and the reservoir, trims the background and foreground
     * elements, redraws all layers and disables the clean-page button. It then runs a save with
     * path id 0, so the emptied page is recorded as a restore point.
     */
    private fun internalCleanPage(drawCleanPage: SCDrawingActionCleanPage) {
        mDataSource.relayDrawAction(drawCleanPage)

        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        mDataSource.reservoirDrawingPaths().clear()
        mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, true, true, mZoomedOffsetX, mZoomScale)

        // With zero or one background element the list is left as it is. With more, only the first
        // element of type 0 survives, with its visible size refreshed, and the list ends empty if
        // none has type 0.
        if (mDataSource.reservoirBackgroundElements().size > 1) {
            var backgroundElement: SCDrawingElement? = null
            for (element in mDataSource.reservoirBackgroundElements()) {
                if (element.mElementType == 0) {
                    element.mVisibleWidth = mVisibleSize.width
                    element.mVisibleHeight =  mVisibleSize.height

                    backgroundElement = element
                    break
                }
            }

            mDataSource.reservoirBackgroundElements().clear()

            backgroundElement?.let {
                mDataSource.reservoirBackgroundElements().add(it)
            }
        }

        redrawBackgroundLayout(true)

        // Remove every foreground element of type 100, restarting the scan after each removal
        if (mDataSource.reservoirForegroundElements().size > 0) {
            while (true) {
                var foundAsr = false
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mElementType == 100) {
                        foundAsr = true
                        // The scan breaks right after each removal, so the for-each never steps
                        // its iterator over a list it has just changed.
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }
                if(!foundAsr){
                    break
                }
            }
        }


        redrawForegroundLayout(true)

        mDataSource.enableCleanPageButton(false)

        // Path id 0 makes internalDrawSave commit the whole uncommitted list, which is already
        // empty here, and snapshot the cleaned page.
        val drawSave = SCDrawingActionSave()
        drawSave.mMaterialID = mMaterialID
        drawSave.mPageNum = mPageNum
        drawSave.mDrawPathID = 0
        drawSave.mOriginatorUserID = drawCleanPage.mOriginatorUserID

        internalDrawSave(drawSave, false)
    }


    /**
     * factor maps the sender's coordinates onto this screen: with a visible width of 1000 and a
     * drawing width of 4000 it is 0.25, so an image at x 800 lands at x 200.
     */
    private fun internalDrawImage(drawImage: SCDrawActionDrawImage) {
        adjustMaterialOrPage(drawImage)

        // A drawing width of 0 or 1 ends the action here, after any material switch, and keeps
        // factor from being computed from a zero divisor.
        if (drawImage.mDrawingWidth <= 1) {
            return
        }
        val factor = mVisibleSize.width * 1.0 / drawImage.mDrawingWidth
        // The board scrolls only for images flagged mNeedScrollPage, and only when the sender's
        // offset, scaled to this screen, differs from mTopOffset by more than one pixel.
        if (drawImage.mNeedScrollPage) {
            val factorOffset = drawImage.mTopOffset * factor
            if (Math.abs(factorOffset - mTopOffset) > 1.0) {
                val drawUpDown = SCDrawingActionMoveUpDown()

                drawUpDown.mMaterialID = drawImage.mMaterialID
                drawUpDown.mPageNum = drawImage.mPageNum
                drawUpDown.mTopOffset = drawImage.mTopOffset
                drawUpDown.mIsDeltaMode = false
                drawUpDown.mDrawingWidth = drawImage.mDrawingWidth
                drawUpDown.mDrawingHeight = drawImage.mDrawingHeight
                drawUpDown.mOriginatorUserID = drawImage.mOriginatorUserID

                internalDrawUpDown(drawUpDown)
            }
        }


        // Layer 0 adds a background element, layer 1 an uncommitted path on the temporal board,
        // and layer 2 a foreground element. Any other index only gets the material and scroll
        // adjustments above.
        when (drawImage.mImageLayerIndex) {
            0 -> {
                mDataSource.relayDrawAction(drawImage)

                // The title shown is the action's own title when present, a fixed label when the
                // creator is the teacher, and otherwise the creator's user name.
                val displayName: String
                if (drawImage.mTitleText.isNotEmpty()) {
                    displayName = drawImage.mTitleText
                } else {
                    displayName = if (mLiveClassCallback.isTeacher(drawImage.mCreatorUserID.toString())) {
                        "图片"
                    } else {
                        mLiveClassCallback.getUserName(drawImage.mCreatorUserID.toString())
                    }
                }

                val drawingElement = SCDrawingElement(drawImage.mDrawPathID)
                drawingElement.mElementType = 1
                drawingElement.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                // Adding the sender's top offset places the element in page coordinates rather
                // than screen coordinates, so it stays in place when the board scrolls.
                drawingElement.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                drawingElement.mWidth = mVisibleSize.width
                // The element spans the full visible width, and its height follows the image's
                // aspect ratio: an 800 x 600 image on a width of 1000 gets a height of 750.
                drawingElement.mHeight = (drawImage.mImageHeight * mVisibleSize.width / drawImage.mImageWidth)
                drawingElement.mFileUrl = drawImage.mImageUrlPath
                drawingElement.mTitleText = displayName
                drawingElement.mNameTagHeight = (drawImage.mNameTagHeight * factor).toInt()
                drawingElement.mVisibleHeight =  mVisibleSize.height
                drawingElement.mVisibleWidth = mVisibleSize.width

                mDataSource.reservoirBackgroundElements().add(drawingElement)

                redrawBackgroundLayout(false)
            }
            1 -> {
                // Before relaying, the action is rewritten into a space four times the needed
                // visible size, with the current scroll position times four as its offset. factor
                // was computed before this rewrite, so the local path still uses the sender's
                // original width.
                drawImage.mDrawingWidth = mNeedVisibleSize.width * 4
                drawImage.mDrawingHeight = mNeedVisibleSize.height * 4
                drawImage.mTopOffset = curSendTopOffset() * 4

                mDataSource.relayDrawAction(drawImage)

                // A previous uncommitted image path with the same id is dropped first, so a later
                // action for that image replaces the earlier one instead of adding a second copy.
                for (path in mArrayOfPathsNotYetCommitted) {
                    if (path.pathId == drawImage.mDrawPathID && path is SCPathImage) {
                        mArrayOfPathsNotYetCommitted.remove(path)
                        break
                    }
                }

                val floatFactor = factor.toFloat()
                // The bounds carry no top offset, because the temporal board draws in screen
                // coordinates; internalDrawSave adds mTopOffset when the path is committed.
                val boundsRect = RectF(
                        drawImage.mTopLeftX * floatFactor, drawImage.mTopLeftY * floatFactor,
                        (drawImage.mTopLeftX + drawImage.mImageWidth) * floatFactor, (drawImage.mTopLeftY + drawImage.mImageHeight) * floatFactor)

                // The rotation arrives multiplied by 10000 and is divided back into a float before
                // the path is built.
                val path = SCPathImage(SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL),
                        drawImage.mDrawPathID, boundsRect, drawImage.mImageCode,(drawImage.mRadian * 1.0 / 10000).toFloat(), drawImage.mImageUrlPath)
                path.setCurVisibleSize(mNeedVisibleSize)


                mArrayOfPathsNotYetCommitted.add(path)

                mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
            }
            2 -> {
                mDataSource.relayDrawAction(drawImage)

                // An existing foreground element whose tag equals the path id is removed first, so
                // the same image id never appears twice in the foreground.
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mTag == drawImage.mDrawPathID) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }

                val drawingElement = SCDrawingElement(drawImage.mDrawPathID)
                drawingElement.mElementType = 1
                drawingElement.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                drawingElement.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                // Unlike layer 0, foreground images keep their own width and height, scaled by
                // factor.
                drawingElement.mWidth = (drawImage.mImageWidth * factor).toInt()
                drawingElement.mHeight = (drawImage.mImageHeight * factor).toInt()
                drawingElement.mImageID = drawImage.mImageCode
                drawingElement.mExitable = false
                drawingElement.mExpandable = false
                drawingElement.mVisibleWidth = mVisibleSize.width
                drawingElement.mVisibleHeight = mVisibleSize.height

                mDataSource.reservoirForegroundElements().add(drawingElement)

                redrawForegroundLayout(false)
            }
        }
    }

    /**
     * Text is not gated by mNeedScrollPage: any offset difference above one pixel scrolls first.
     * The text goes to the temporal layout only and is not added to any reservoir here.
     */
    private fun internalDrawText(drawText: SCDrawActionDrawText) {
        adjustMaterialOrPage(drawText)

        if (drawText.mDrawingWidth <= 1) {
            return
        }
        val factor = mVisibleSize.width * 1.0 / drawText.mDrawingWidth
        val factorOffset = drawText.mTopOffset * factor
        if (Math.abs(factorOffset - mTopOffset) > 1.0) {
            val drawUpDown = SCDrawingActionMoveUpDown()

            drawUpDown.mMaterialID = drawText.mMaterialID
            drawUpDown.mPageNum = drawText.mPageNum
            drawUpDown.mTopOffset = drawText.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawText.mDrawingWidth
            drawUpDown.mDrawingHeight = drawText.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawText.mOriginatorUserID

            internalDrawUpDown(drawUpDown)
        }

        mDataSource.relayDrawAction(drawText)

        val textElement = SCDrawingTextElement()
        textElement.mXPos = (drawText.mXPos * factor).toInt()
        textElement.mYPos = (drawText.mYPos * factor).toInt()
        textElement.mInputWidth = (drawText.mInputWidth * factor).toInt()
        textElement.mInputHeight = (drawText.mInputHeight * factor).toInt()
        textElement.mLineHeight = (drawText.mLineHeight * factor).toInt()
        textElement.mTemp = drawText.mTemp
        textElement.mCurrentText = drawText.mCurrentText
        textElement.mTextColor = drawText.mTextColor
        textElement.mFontFamily = drawText.mFontFamily
        textElement.mVisibleWidth = mVisibleSize.width
        textElement.mVisibleHeight = mVisibleSize.height

        // showOrUpdateTypingText receives coordinates and sizes already scaled by factor into this
        // screen's pixels.
        mTemporalLayout.showOrUpdateTypingText(textElement)
    }

    /**
     * Only locally created lines can switch material or page; remote lines are drawn on whatever
     * material is current. customScale is visible width / drawing width, for example 1000 / 4000 =
     * 0.25.
     */
    private fun internalDrawLine(drawingActionLine: SCDrawingActionLine) {
        if (drawingActionLine.mLineSource == LineSource.LOCAL) {
            adjustMaterialOrPage(drawingActionLine)
        }
        if (drawingActionLine.mDrawingWidth <= 1) {
            return
        }
        val customScale = (mVisibleSize.width * 1.0 / drawingActionLine.mDrawingWidth)
        // When the board has to move, internalDrawUpDown first commits every uncommitted path at
        // the old offset, so strokes made before the scroll keep their place on the page.
        if (Math.abs(drawingActionLine.mTopOffset * customScale - mTopOffset) > 1) {

            val drawUpDown = SCDrawingActionMoveUpDown()

            drawUpDown.mMaterialID = drawingActionLine.mMaterialID
            drawUpDown.mPageNum = drawingActionLine.mPageNum
            drawUpDown.mTopOffset = drawingActionLine.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawingActionLine.mDrawingWidth
            drawUpDown.mDrawingHeight = drawingActionLine.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawingActionLine.mOriginatorUserID
            // Passing the line source on lets internalDrawUpDown skip its own material check for
            // remote lines as well.
            drawUpDown.mLineSource = drawingActionLine.mLineSource
            internalDrawUpDown(drawUpDown)
        }
        // Calligraphic brushes take the variable-width path; every other brush, including eraser
        // and pointer, goes through drawLinePath.
        if (drawingActionLine.mBrushOpt.isCalligraphic()) {
            drawCalligraphicPath(drawingActionLine, customScale)
        } else {
            drawLinePath(drawingActionLine, customScale)
        }
    }

    /**
     * Follows the same scroll rule as lines, then replaces the uncommitted preview circle that has
     * the same id, so a circle being dragged out shows as one shape.
     */
    private fun internalDrawCircle(drawCircle: SCDrawActionDrawCircle) {
        adjustMaterialOrPage(drawCircle)
        if (drawCircle.mDrawingWidth <= 1) {
            return
        }
        val customScale = (mVisibleSize.width * 1.0 / drawCircle.mDrawingWidth)
        if (Math.abs(drawCircle.mTopOffset * customScale - mTopOffset) > 1) {
            val drawUpDown = SCDrawingActionMoveUpDown()
            drawUpDown.mMaterialID = drawCircle.mMaterialID
            drawUpDown.mPageNum = drawCircle.mPageNum
            drawUpDown.mTopOffset = drawCircle.mTopOffset
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = drawCircle.mDrawingWidth
            drawUpDown.mDrawingHeight = drawCircle.mDrawingHeight
            drawUpDown.mOriginatorUserID = drawCircle.mOriginatorUserID
            internalDrawUpDown(drawUpDown)
        }
        // Only circles flagged mSendData are relayed, and then as a copy rewritten into the 4x
        // needed-visible-size space with the current scroll position, which leaves the local
        // action unchanged.
        if (drawCircle.mSendData) {
            val circleAction = drawCircle.copy()
            circleAction.mDrawingWidth = mNeedVisibleSize.width * 4
            circleAction.mDrawingHeight = mNeedVisibleSize.height * 4
            circleAction.mTopOffset = curSendTopOffset() * 4
            circleAction.mTotalSum = curSendTopOffset() * 4
            mDataSource.relayDrawAction(circleAction)
        }
        // The removal happens before the new circle is added, so repeated updates to one circle id
        // keep one entry in the uncommitted list.
        for (currentPath in mArrayOfPathsNotYetCommitted) {
            if (currentPath.pathId == drawCircle.mDrawPathID
                && currentPath is SCPathCircle
            ) {
                mArrayOfPathsNotYetCommitted.remove(currentPath)
                break
            }
        }
        // The bounding box is the scaled centre plus or minus the scaled radius, in screen
        // coordinates without the top offset.
        val rect = RectF(
            (drawCircle.mCenterX - drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterY - drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterX + drawCircle.mRadius) * customScale.toFloat(),
            (drawCircle.mCenterY + drawCircle.mRadius) * customScale.toFloat()
        )
        // Angles arrive as radians scaled by 10000, so a full circle is 2 * PI * 10000
        val endAngle: Float
        // Both angles are moved into the range up to zero: a positive angle loses one full turn,
        // and an end angle equal to a full turn becomes its negative. For start 0 and end 62831,
        // the end becomes -62831 and the sweep works out to -2 pi, a full circle drawn backwards.
        if (drawCircle.mEndAngle == 62831.853071795864.toInt()) {
            endAngle = drawCircle.mEndAngle * -1f
        } else {
            if (drawCircle.mEndAngle > 0) {
                endAngle =
                    drawCircle.mEndAngle - 62831.853071795864.toFloat()
            } else {
                endAngle = drawCircle.mEndAngle.toFloat()
            }
        }
        val startAngle: Float
        if (drawCircle.mStartingAngle > 0) {
            startAngle =
                drawCircle.mStartingAngle - 62831.853071795864.toFloat()
        } else {
            startAngle = drawCircle.mStartingAngle.toFloat()
        }
        val fStartAngle = (startAngle / 10000f) * 180f / Math.PI
        // When the start lies below the end, one more turn is subtracted, so the sweep is never
        // positive. For start 0 and end 15708, the end becomes about -47124, the start stays 0,
        // and the sweep is -47124 / 10000 rad, about -270 degrees.
        val fSweepAngle =
            ((if (startAngle < endAngle) endAngle - startAngle - 62831.853071795864.toFloat() else endAngle - startAngle) / 10000f) * 180f / Math.PI

        var scCircle = SCPathCircle(
            drawCircle.mBrushOpt, drawCircle.mDrawPathID, rect,
            fStartAngle.toFloat(), fSweepAngle.toFloat(), false, drawCircle.mFillOption
        )
        scCircle.setCurVisibleSize(mNeedVisibleSize)

        mArrayOfPathsNotYetCommitted.add(scCircle)
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
    }

    /**
     * A non-zero path id commits just the first uncommitted path with that id, while id 0 commits
     * the whole uncommitted list. Either way, the committed paths and all pending eraser strokes
     * move into the reservoir in page coordinates, the main board is redrawn, and a snapshot is
     * stored under the action's drawing index for later restores.
     */
    private fun internalDrawSave(drawSave: SCDrawingActionSave, redrawOnePage: Boolean) {
        val currentPaths = arrayListOf<SCPath>()
        if (drawSave.mDrawPathID != 0L) {
            for (currentPath in mArrayOfPathsNotYetCommitted) {
                if (currentPath.pathId == drawSave.mDrawPathID) {
                    mArrayOfPathsNotYetCommitted.remove(currentPath)
                    currentPaths.add(currentPath)
                    // A chalk path carries a separate inner path, added to the list next to it in
                    // drawCalligraphicPathInView, and both have to be committed together.
                    if (currentPath is SCPathLineChalkContent) {
                        currentPaths.add(currentPath.innerContent)
                        mArrayOfPathsNotYetCommitted.remove(currentPath.innerContent)
                    }
                    break
                }
            }
        } else {
            for (currentPath in mArrayOfPathsNotYetCommitted) {
                currentPaths.add(currentPath)
            }
            mArrayOfPathsNotYetCommitted.clear()
        }
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
        showEraserOrPointer(false, null, null, null, null, null)
        // Only calligraphy, line, circle and image paths are rebuilt and added to the reservoir. A
        // path of any other type is taken off the uncommitted list without reaching the reservoir.
        for (curNewPath in currentPaths) {
            var newPath: SCPath? = null
            if (curNewPath is SCPathCalligraphy) {
                // Each path is rebuilt through newPathWithNeedSize(mVisibleSize) and shifted down
                // by mTopOffset, which moves it from the temporal board's screen coordinates into
                // the page coordinates the main board draws at.
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathLine) {
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathCircle) {
                newPath = curNewPath.newCircleNeedSize(mVisibleSize).newCircleOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            } else if (curNewPath is SCPathImage) {
                newPath = curNewPath.newImageWithNeedSize(mVisibleSize).newImageOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            }
            if (newPath != null) {
                // Committed strokes are flagged dirty; the eraser paths added below are not.
                newPath.dirtyFlag = true
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        // Every pending eraser stroke is committed here, even when the save names one specific
        // path id.
        for (curNewPath in arrayOfEraserNotCommit) {
            var newPath: SCPath? = null
            if (curNewPath is SCPathLine) {
                newPath = curNewPath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(
                    0f,
                    mTopOffset.toFloat(),
                    1f
                )
            }
            if (newPath != null) {
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        arrayOfEraserNotCommit.clear()
        // redrawOnePage comes from the caller: page turns and cut images pass true, ordinary saves
        // pass false.
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset, redrawOnePage, true, mZoomedOffsetX, mZoomScale
        )
        adjustScrollContents()
        val pathPictures = mDataSource.reservoirDrawingPaths()
        // The snapshot keeps the current reservoir, the background elements, the material, the
        // page and mTopOffset under drawSave.mDrawingIndex. internalDrawRestore looks it up again
        // by that index.
        mSaveRestoreManager.addSavedContents(
            pathPictures, mDataSource.reservoirBackgroundElements(),
            drawSave.mDrawingIndex, drawSave.mMaterialID, drawSave.mPageNum, mTopOffset
        )
        mDataSource.relayDrawAction(drawSave)
        recalculateBackForward()
    }

    /**
     * With no current snapshot both buttons are disabled; otherwise back is enabled unless the
     * snapshot is the first one and forward unless it is the last one.
     */
    private fun recalculateBackForward() {
        val currentImage = mSaveRestoreManager.getCurrentSavedImage()
        if (currentImage == null) {
            mDataSource.changeBackForwardButtons(false, false)
        } else {
            mDataSource.changeBackForwardButtons(
                !currentImage.mIsFirstImage,
                !currentImage.mIsLastImage
            )
        }
    }

    /**
     * Moves the save/restore manager to the requested index and then rebuilds the reservoir, the
     * background and the scroll position from that snapshot.
     */
    private fun internalDrawRestore(drawRestore: SCDrawingActionRestore) {
        showEraserOrPointer(false, null, null, null, null, null)
        mSaveRestoreManager.setCurrentSavedInstructionIndex(drawRestore.mRestoreToIndex)
        mDataSource.relayDrawAction(drawRestore)
        val savedImage =
            mSaveRestoreManager.getSavedImageWithInstructionIndex(drawRestore.mRestoreToIndex)
        // The uncommitted paths are dropped before the null check, so they are gone even when no
        // snapshot exists for the index; in that case the method returns without redrawing the
        // temporal board.
        mArrayOfPathsNotYetCommitted.clear()
        if (savedImage == null) {
            return
        }
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX, mZoomScale
        )
        // The reservoir is replaced when the path counts differ, or when the counts match but the
        // last path ids differ. Two empty lists leave it as it is.
        var hasSet = false
        if (savedImage.mArrayOfPaths.size != mDataSource.reservoirDrawingPaths().size) {
            hasSet = true
        } else if (savedImage.mArrayOfPaths.size == 0) {
            hasSet = false
        } else {
            // 路径id是否相同
            if (savedImage.mArrayOfPaths.last()
                    .pathId != mDataSource.reservoirDrawingPaths().last().pathId
            ) {
                hasSet = true
            }
        }
        if (hasSet) {
            // A fresh ArrayList keeps later additions to the reservoir from growing the snapshot's
            // own list, although both lists still refer to the same path objects.
            mDataSource.updateReservoirDrawingPaths(ArrayList(savedImage.mArrayOfPaths))
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                savedImage.mTopOffsetIndex, true, true, mZoomedOffsetX, mZoomScale
            )
        }
        // Background elements are restored only when the counts differ and the snapshot actually
        // holds elements.
        if (savedImage.mArrayOfBackgroundElements.size != mDataSource.reservoirBackgroundElements().size) {
            if (!savedImage.mArrayOfBackgroundElements.isEmpty()) {
                Logger.d("[Develop] 这里的bug")
                mDataSource.updateReservoirBackgroundElements(ArrayList(savedImage.mArrayOfBackgroundElements))
                redrawBackgroundLayout(true)
            }
        }
        // 这里阻止下，当前页面的回退需要增加滑动的布局
        if (savedImage.mTopOffsetIndex != mTopOffset) {
            val moveUpOrDown = SCDrawingActionMoveUpDown()
            moveUpOrDown.mMaterialID = mMaterialID
            moveUpOrDown.mPageNum = mPageNum
            // The snapshot's offset is in local pixels. Declaring a drawing width of four times
            // the visible width makes internalDrawUpDown apply a ratio of 0.25, so a stored 300
            // becomes 1200 here and 300 again there.
            moveUpOrDown.mTopOffset = savedImage.mTopOffsetIndex * 4//保存时topoffset 在回退中乘以四才正确
            moveUpOrDown.mIsDeltaMode = false
            moveUpOrDown.mDrawingWidth = mVisibleSize.width * 4
            moveUpOrDown.mDrawingHeight = mVisibleSize.height * 4
            moveUpOrDown.mOriginatorUserID = drawRestore.mOriginatorUserID
            internalDrawUpDown(moveUpOrDown)
        }
    }

    /**
     * Switches material if needed, resets offset, zoom and pan, rebuilds the page key and
     * refreshes all layers. It then scrolls to the data source's last drawing offset and saves
     * with path id 0, so every page visit leaves a restore point.
     */
    private fun internalDrawTurnPage(drawTurnPage: SCDrawingActionTurnPage) {
        if(drawTurnPage.mMaterialID != mMaterialID){
            val drawSelectMaterial:SCDrawingActionSelectMaterial = SCDrawingActionSelectMaterial()
            drawSelectMaterial.mMaterialID = drawTurnPage.mMaterialID
            drawSelectMaterial.mOriginatorUserID = drawTurnPage.mOriginatorUserID
            this.internalSelectMaterial(drawSelectMaterial)
        }
        // The action's mPageNum is overwritten with the page being left, so the relayed action and
        // the check below carry both ends of the turn. Going from page 2 to page 5 gives true,
        // which marks a forward move.
        drawTurnPage.mPageNum = mPageNum
        mPageNum                       = drawTurnPage.mToPresentingPageNum
        mTopOffset                     = 0
        mZoomScale                     = 1F
        mZoomedOffsetX                 = 0

        mDataSource.relayDrawAction(drawTurnPage)
        if (drawTurnPage.mPageNum != drawTurnPage.mToPresentingPageNum) {
            mDataSource.snapshotAndMoveOut(drawTurnPage.mPageNum < drawTurnPage.mToPresentingPageNum)
        }
        // Page keys have the form material_page, so material 42 on page 3 gives "42_3".
        // getMaterialIDAndIndex parses this format back apart elsewhere.
        mCurPageKey    = mMaterialID.toString()+"_"+mPageNum.toString()
        mDataSource.changeDataToIndex(mPageNum)
        mLiveClassCallback.onPageChanged(mCurPageKey,mPageSet.current().indicatorText)
        adjustScrollContents()

        redrawBackgroundLayout(true)
        redrawForegroundLayout(true)
        // Clean page is offered when the page has more than one background element or any
        // committed path.
        mDataSource.enableCleanPageButton(if (mDataSource.reservoirBackgroundElements().size>1) true else mDataSource.reservoirDrawingPaths().size> 0)
        // a new page always starts with the normal line brush instead of the eraser
        if (mBrushOption.isEraser()) {
            mBrushOption.mode = SCBrushMode.LINE
            mBrushOption.color = SCBrushColor.SCBrushColor0
            mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_NORMAL
        }
        val drawMoveUpDown: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown()
        drawMoveUpDown.mMaterialID = mMaterialID
        drawMoveUpDown.mPageNum = mPageNum
        // internalDrawUpDown stores mTopOffset in local pixels through updateLastDrawingOffset.
        // The drawing width here equals the visible width, so the ratio is 1 and such an offset
        // comes back unchanged.
        drawMoveUpDown.mTopOffset = mDataSource.lastDrawingOffset()
        drawMoveUpDown.mIsDeltaMode = false
        drawMoveUpDown.mDrawingWidth = mVisibleSize.width
        drawMoveUpDown.mDrawingHeight = mVisibleSize.height
        drawMoveUpDown.mOriginatorUserID = drawTurnPage.mOriginatorUserID

        this.internalDrawUpDown(drawMoveUpDown)
        val drawSave: SCDrawingActionSave = SCDrawingActionSave()
        drawSave.mMaterialID = mMaterialID
        drawSave.mPageNum = mPageNum
        drawSave.mDrawPathID = 0
        drawSave.mOriginatorUserID = drawTurnPage.mOriginatorUserID
        // redrawOnePage is true here, unlike most saves.
        this.internalDrawSave(drawSave, true)

        mDataSource.onTurnPageWithCheckStudentIsWriting(false) { }
    }

    /**
     * Builds the stroke in local coordinates and appends it to the page named by the action's page
     * key in mPageSet. No view is redrawn.
     */
    private fun internalStoreReserveDrawLine(drawLine: SCDrawingActionLine) {
        val ratio: Double
        ratio          = mVisibleSize.width * 1.0 / drawLine.mDrawingWidth

        // Calligraphic points keep their cid, mode, force and time, and each is stamped with the
        // needed visible size.
        if (drawLine.mBrushOpt.isCalligraphic()) {
            val points = ArrayList<SCPointWF>()
            var index  = 0

            for ( coppy in drawLine.mDrawingPoints) {
                if (index == 0 && points.size > 0) { // skip the first point when points are already present
                    ++index
                    continue
                }
                val pW = SCPointWF((ratio * coppy.x).toFloat(), (ratio * coppy.y).toFloat())
                pW.mode = coppy.mode
                pW.cid = coppy.cid
                pW.force = coppy.force
                pW.createTime = coppy.createTime
                pW.visibleWidth = mNeedVisibleSize.getWidth()
                pW.visibleHeight = mNeedVisibleSize.getHeight()
                points.add(pW)
                ++index

            }
            val calligraphy = SCPathCalligraphy(drawLine.mBrushOpt, drawLine.mDrawPathID, 0, -1, 0, 0)
            calligraphy.initPath(points)
            mPageSet.getPage(drawLine.getPageKey())
                .mArrayOfPaths.add(calligraphy)
        } else {
            // Eraser strokes look up and merge with their earlier segment in the eraser list
            // instead of the uncommitted list.
            var arrayOfNotYetCommitted = mArrayOfPathsNotYetCommitted
            if (drawLine.mBrushOpt.isEraser()) {
                arrayOfNotYetCommitted = arrayOfEraserNotCommit
            }
            //find the latest uncommitted path with the same id, carry over its origin points and delete it from arrayOfNotYetCommitted
            val points = ArrayList<SCPointWF>()
            // Scanning from the end finds the most recent uncommitted line with the same id. Its
            // points are carried over and the old entry is removed, so the stored path holds the
            // whole stroke so far.
            val it: MutableListIterator<*> =
                arrayOfNotYetCommitted.listIterator(arrayOfNotYetCommitted.size)
            while (it.hasPrevious()) {
                val tempPath = it.previous() as SCPath
                if (tempPath.pathId
                        .equals(drawLine.mDrawPathID) && tempPath is SCPathLine
                ) {
                    for (pointWF in tempPath.mOriginPath) {
                        val pW: SCPointWF
                        if (drawLine.mBrushOpt.isEraser()) {
                            pW = SCPointWF(
                                pointWF.x,
                                pointWF.y,
                                visibleWidth = pointWF.visibleWidth,
                                visibleHeight = pointWF.visibleHeight
                            )
                        } else {
                            pW = SCPointWF(
                                pointWF.x,
                                pointWF.y,
                                visibleWidth = pointWF.visibleWidth,
                                visibleHeight = pointWF.visibleHeight
                            )
                        }
                        points.add(pW)
                    }
                    arrayOfNotYetCommitted.remove(tempPath)
                    break

                }
            }

            // The first incoming point is skipped only when points were carried over, because
            // selfDrawLineAddPoint starts each new segment with the last point of the previous
            // one.
            var index  = 0
            for ( one in drawLine.mDrawingPoints) {
                if (index == 0 && points.size > 0) { // skip the first point when origin points were carried over
                    ++index
                    continue
                }
                val pW = SCPointWF((ratio * one.x).toFloat(), (ratio * one.y).toFloat())
                pW.mode = one.mode
                pW.force = one.force
                pW.createTime = one.createTime
                pW.visibleWidth = mNeedVisibleSize.getWidth()
                pW.visibleHeight = mNeedVisibleSize.getHeight()
                // Remote lines are rescaled by the needed visible width instead of the visible
                // width: with a needed width of 1200 and a drawing width of 4000, x 2000 becomes
                // 600 rather than 500.
                if ((drawLine.mLineSource == LineSource.REMOTE)) {
                    val ratio2 = mNeedVisibleSize.getWidth() * 1.0 / drawLine.mDrawingWidth
                    pW.x = (ratio2 * one.x).toFloat()
                    pW.y = (ratio2 * one.y).toFloat()
                }
                points.add(pW)
                ++index

            }
            val path = SCPathLine(
                drawLine.mBrushOpt,
                drawLine.mDrawPathID,
                0,
                0,
                0,
                drawLine.mIsStraight,
                0,
                0,
                drawLine.mToFill
            )

            path.initPath(points)

            // The merged path goes straight into page storage and is not put back into the
            // uncommitted list.
            mPageSet.getPage(drawLine.getPageKey())
                .mArrayOfPaths.add(path)
        }
    }


    /**
     * Uses the same angle normalisation as internalDrawCircle, with the full turn written as 10000
     * * 2 * pi, and stores the circle in the page for the action's key without drawing it.
     */
    private fun internalStoreReserveDrawCircle(drawCircle: SCDrawActionDrawCircle) {
        val ratio          = mVisibleSize.getWidth() * 1.0 / drawCircle.mDrawingWidth

        val left = ratio.toFloat() * (drawCircle.mCenterX - drawCircle.mRadius)
        val top = ratio.toFloat() * (drawCircle.mCenterY - drawCircle.mRadius)
        val right = ratio.toFloat() * (drawCircle.mCenterX + drawCircle.mRadius)
        val bottom = ratio.toFloat() * (drawCircle.mCenterY + drawCircle.mRadius)
        val circleRectF = RectF(left, top, right, bottom)
        // angles arrive as radians * 10000 and are turned into degrees for the path
        val endRadian =
            (if (drawCircle.mEndAngle == (10000f * Math.PI * 2).toInt()) -1 * drawCircle.mEndAngle.toFloat() else (if (drawCircle.mEndAngle
                    .toFloat() > 0
            ) drawCircle.mEndAngle
                .toFloat() - (10000f * Math.PI * 2).toFloat() else drawCircle.mEndAngle
                .toFloat()))
        val startRadian = (if (drawCircle.mStartingAngle
                .toFloat() > 0
        ) drawCircle.mStartingAngle
            .toFloat() - (10000f * Math.PI * 2).toFloat() else drawCircle.mStartingAngle
            .toFloat())
        val startAngle = (startRadian / 10000f * 180f / Math.PI).toFloat()
        val endAngle = ((if (startRadian < endRadian) endRadian - startRadian - (10000f * Math.PI * 2).toFloat() else endRadian - startRadian) / 10000f * 180f / Math.PI).toFloat()
        // startAngle here is in degrees and endAngle holds the sweep in degrees, as SCPathCircle's
        // fourth and fifth arguments expect.
        val circle = SCPathCircle(
                drawCircle.mBrushOpt, drawCircle.mDrawPathID,
                circleRectF, startAngle, endAngle, false, drawCircle.mFillOption
        )
            circle.setCurVisibleSize(mNeedVisibleSize)

        val pathForCid =
            mPageSet.getPage(drawCircle.getPageKey())
        pathForCid.mArrayOfPaths.add(circle)
    }

    /**
     * Scrolls the board to the action's offset. In delta mode the offset is first resolved from
     * the current one plus the delta, then relayed as an absolute value.
     */
    private fun internalDrawUpDown(drawMoveUpDown: SCDrawingActionMoveUpDown) {
        //need to check if materialID and PageNum is different from mMaterialID and mPageNum
        if (drawMoveUpDown.mLineSource == LineSource.LOCAL) {
            adjustMaterialOrPage(drawMoveUpDown)
        }
        // Uncommitted strokes are committed at the offset that is still current, before it
        // changes; otherwise they would be cleared below.
        if (mArrayOfPathsNotYetCommitted.size > 0) {
            val drawSave = SCDrawingActionSave()
            drawSave.mMaterialID = mMaterialID
            drawSave.mPageNum = mPageNum
            drawSave.mDrawPathID = 0.toLong()
            drawSave.mOriginatorUserID = drawMoveUpDown.mOriginatorUserID
            Logger.d("LiveBroadcast: 1-uncommited path count " + mArrayOfPathsNotYetCommitted.size)
            this.internalDrawSave(drawSave, false)
            Logger.d("LiveBroadcast: 2-uncommited path count " + mArrayOfPathsNotYetCommitted.size)
        }
        // A drawing width of 0 stops here, after the commit above.
        if (drawMoveUpDown.mDrawingWidth < 1) {
            return
        }
        val deltaRatio = mVisibleSize.getWidth() * 1.0 / drawMoveUpDown.mDrawingWidth
        if (drawMoveUpDown.mIsDeltaMode) {
            // The delta is scaled into local pixels and added: offset 300 plus a delta of 400 from
            // a drawing width of 4000 on a visible width of 1000 gives 300 + 100 = 400.
            var newTopOffset = (mTopOffset + drawMoveUpDown.mDeltaOffsetY * deltaRatio).toInt()
            // An offset past the last of mMaxNumberOfScreen screens is clamped to upperLimit and
            // raises the warning.
            val upperLimit = (Math.max(getMaxSingleHeightOfBackgroundImage(), mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale
            // The result is clamped to 0 at the top and to the same limit as getYMaxTopOffsetLimit
            // at the bottom, with a warning shown for 2000 ms when the limit is hit.
            if (newTopOffset < 0) newTopOffset = 0 else if (newTopOffset > upperLimit) {
                mDataSource.notificationFromDrawing(
                    "//give a warning  789",
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    2000L
                )
                newTopOffset = upperLimit.toInt()
            }
            // The resolved offset is converted back into the sender's units (400 / 0.25 = 1600),
            // so the relayed action holds an absolute position, and mTotalSum mirrors it.
            drawMoveUpDown.mTopOffset = (newTopOffset / deltaRatio).toInt()
            drawMoveUpDown.mTotalSum = drawMoveUpDown.mTopOffset
            // The horizontal delta is scaled into zoomed pixels and the pan is clamped to between
            // 0 and width * (zoom - 1).
            mZoomedOffsetX += (drawMoveUpDown.mDeltaOffsetX * deltaRatio * mZoomScale).toInt()

            if (mZoomedOffsetX < 0) mZoomedOffsetX = 0
            if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
                mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
            }
        }
        // Delta fields are zeroed so that anyone receiving the relayed action applies it as an
        // absolute offset.
        drawMoveUpDown.mIsDeltaMode = false
        drawMoveUpDown.mDeltaOffsetX = 0
        drawMoveUpDown.mDeltaOffsetY = 0

        mDataSource.relayDrawAction(drawMoveUpDown)
        // Converts back into local pixels, for example 1600 * 0.25 = 400, and the data source
        // records that value as the last drawing offset.
        mTopOffset = (drawMoveUpDown.mTopOffset * deltaRatio).toInt()
        mDataSource.updateLastDrawingOffset(mTopOffset)
        mDataSource.updateLastDrawingVisibleSize(mVisibleSize)
        // Empties the uncommitted list after the earlier save.
        mArrayOfPathsNotYetCommitted.clear()

        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            false,
            mZoomedOffsetX,
            mZoomScale
        )

        // The scroll view works in needed-width pixels: offset 400 with a needed width of 1200 and
        // a visible width of 1000 scrolls to 480, then multiplied by the zoom.
        val scrollTopOffset =
            (mNeedVisibleSize.getWidth().toFloat() / mVisibleSize.getWidth() * mTopOffset).toFloat()
        // Scrolling and moving the temporal board are posted, so they run once the current batch
        // has finished and the layers have been resized.
        mainThreadHandler.post {
            mScrollBoard.scrollTo(
                mZoomedOffsetX,
                (scrollTopOffset * mZoomScale).toInt()
            )
            repositionTemporalDrawing(mZoomedOffsetX,(scrollTopOffset * mZoomScale).toInt())
        }

    }

    /**
     * The layers are enlarged before the foreground is drawn, whereas redrawBackgroundLayout
     * enlarges them after drawing.
     */
    private fun redrawForegroundLayout(checkParent: Boolean) {
        adjustScrollContents()

        mForegroundImageLayout.redrawForegroundLayout(checkParent, mZoomScale, mDataSource, mNeedVisibleSize)
    }

    /**
     * Draws the background for mCurPageKey at the current zoom, then grows the content if the
     * elements reach further down.
     */
    fun redrawBackgroundLayout(checkParent: Boolean) {
        mBackImageLayout.redrawBackgroundLayout(checkParent, mZoomScale, mDataSource, mNeedVisibleSize, mCurPageKey)

        adjustScrollContents()
    }

    /**
     * Returns the tallest single background element, or 0 when there are none; it feeds the scroll
     * limit.
     */
    fun getMaxSingleHeightOfBackgroundImage() : Int {
        var maxHeight = 0
        for (instruction in mDataSource.reservoirBackgroundElements()) {
            maxHeight = max(maxHeight, instruction.mHeight)
        }
        return maxHeight
    }

    /**
     * Returns the lowest bottom edge among background elements, or 0 when there are none.
     */
    fun getMaxYOfBackgroundImages(): Int {
        var maxY = 0

        for (instruction in mDataSource.reservoirBackgroundElements()) {
            maxY = max(maxY, instruction.mTopLeftY + instruction.mHeight)
        }
        return maxY
    }

    /**
     * Returns the lowest bottom edge among foreground elements, or 0 when there are none.
     */
    fun getMaxYOfForegroundImages(): Int {
        var maxY = 0

        for (instruction in mDataSource.reservoirForegroundElements()) {
            maxY = max(maxY, instruction.mTopLeftY + instruction.mHeight)
        }
        return maxY
    }

    /**
     * Uses the same formula as the delta clamp in internalDrawUpDown, so callers see the limit
     * that scrolling enforces.
     */
    fun getYMaxTopOffsetLimit(): Float {
        return (max(getMaxSingleHeightOfBackgroundImage(), mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale
    }

    /**
     * Computes the content height needed in local pixels and converts it to needed-width pixels.
     */
    private fun adjustScrollContents() {
        var maxHeight = max(mTopOffset, mDataSource.lastDrawingOffset())
        var needUpdateLarger = false

        // At least two screens below the larger of the current offset and the last recorded
        // offset.
        maxHeight += 2 * mVisibleSize.height

        maxHeight = max(maxHeight, getMaxYOfForegroundImages() + mVisibleSize.height)
        maxHeight = max(maxHeight, getMaxYOfBackgroundImages() + mVisibleSize.height)

        // Example: offset 300 on a 1000 x 600 screen gives 300 + 1200 = 1500, which becomes 1800
        // at a needed width of 1200.
        maxHeight = (maxHeight.toFloat() * (mNeedVisibleSize.width.toFloat() / mVisibleSize.width)).toInt()

        // The four layers only ever grow here; a page whose content got shorter keeps the larger
        // size.
        if (mNeedVisibleSize.width * mZoomScale > mScrollLayout.width || maxHeight * mZoomScale > mScrollLayout.height) {
            needUpdateLarger = true
        }

        if (needUpdateLarger) {
            mScrollLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mBackImageLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mMainSketchDrawBoard.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
            mForegroundImageLayout.adjustSize((mNeedVisibleSize.width * mZoomScale).toInt(), (maxHeight * mZoomScale).toInt())
        }
    }

    private fun updateBackImageLayoutViewIndex(lessonId: String) {
        // Matching only happens when lessonId equals the material part of the current page key;
        // the children searched for are those whose URL is the current key followed by
        // "_DEFAULT_PPT_URL".
        val info = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)

        if (info != null && lessonId.equals(info.first)) {
            val findString = mCurPageKey + "_DEFAULT_PPT_URL"
            val needsAdjustViews = ArrayList<CElementLayout>()

            for (index in 0 until mBackImageLayout.childCount) {
                val element = mBackImageLayout.getChildAt(index)

                if (element is CElementLayout) {
                    if (element.mUrlString.equals(findString)) {
                        needsAdjustViews.add(element)
                    }
                }
            }

            for (foundView in needsAdjustViews) {
            }

            needsAdjustViews.clear()
        }
    }

    /**
     * An empty list leaves the previous value in place. internalZoom and internalMoveWithinPage
     * read this value when sizing the layers.
     */
    private fun setMaxYOfBgAndFgImages(bgElements: ArrayList<CDrawingElement>) {
        if (bgElements.size > 0) {
            mMaxYOfBgAndFgImages = 0
            bgElements.map {
                mMaxYOfBgAndFgImages = max(mMaxYOfBgAndFgImages, it.mTopLeftY + it.mHeight)
            }
        }
    }

    /**
     * The temporal board keeps the visible size, and only its margins follow the scroll, so it
     * covers the window the user sees.
     */
    private fun repositionTemporalDrawing(offsetX: Int, offsetY: Int) {
        val params = RelativeLayout.LayoutParams(mVisibleSize.width, mVisibleSize.height)
        params.leftMargin = offsetX
        params.topMargin = offsetY
        mTemporalSketchDrawBoard.layoutParams = params
    }

    /**
     * The list must not be empty, since first() throws on an empty list. Setting mInitMaterial is
     * what lets queued actions start draining.
     */
    fun initMaterial(materialList: ArrayList<MaterialsEntity>){
        mPageSet.initPages(materialList)

        // The current key starts at page 0 of the first material.
        mCurPageKey = materialList.first().material_id.toString() + "_0"
        mStoreOnlyPageKey = mCurPageKey

        mInitMaterial = true
    }

    /**
     * Erases the drawings of every page, then queues a material selection and page turn to the
     * default material and page as the logged-in user.
     */
    fun clearAllPages(){
        Logger.d("CDrawingManger clearAllPages mCurPageKey=$mCurPageKey")
        mPageSet.clearAllDrawing()
        val materialAndIndex = mPageSet.materials.getDefaultMaterialAndPage()
        queueSelectMaterialInstruction(
            materialAndIndex.first,
            materialAndIndex.second,
            LoginManager.uid.toLong()
        )
    }
    /**
     * Eraser actions with a calligraphic brush are ignored. Otherwise the segment is merged into
     * an uncommitted calligraphy path with the same id, or added as a new path.
     */
    private fun drawCalligraphicPath(drawingAction: SCDrawingActionLine,
                                     zoomRatio: Double) {
        if (drawingAction.mBrushOpt.isEraser()){
            return
        }
        val listOfPoints = ArrayList<SCPointWF>()
        var firstStartPointPassed = false

        // Every point is copied, scaled by zoomRatio, with its mode, cid, force and time, and
        // stamped with the needed visible size.
        drawingAction.mDrawingPoints.forEach {
            if (firstStartPointPassed || listOfPoints.size <= 0) {
                val copy = SCPointWF((it.x * zoomRatio).toFloat(), (it.y * zoomRatio).toFloat())
                copy.mode = it.mode
                copy.cid = it.cid
                copy.force = it.force
                copy.createTime = it.createTime
                copy.visibleWidth = mNeedVisibleSize.width
                copy.visibleHeight = mNeedVisibleSize.height

                listOfPoints.add(copy)
            }
            firstStartPointPassed = true
        }

        var addToDrawPathList = true
        val drawPath = SCPathCalligraphy(
            drawingAction.mBrushOpt,
            drawingAction.mDrawPathID,
            0,
            -1,
            0,
            0
        )

        drawPath.initPath(listOfPoints)

        // Merge into an uncommitted calligraphy path with the same id, if any
        for (index in mArrayOfPathsNotYetCommitted.size - 1 downTo 0) {
            // Scanning from the end merges into the most recent path with this id through
            // addPathEx, instead of adding a second path for the same stroke.
            val path = mArrayOfPathsNotYetCommitted[index]

            if (path.pathId == drawingAction.mDrawPathID && path is SCPathCalligraphy) {
                addToDrawPathList = false
                path.addPathEx(drawPath)
                break
            }
        }

        if (addToDrawPathList) {
            mArrayOfPathsNotYetCommitted.add(drawPath)
        }

        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
    }

    /**
     * Shows or hides the eraser, pointer or highlighter marker on the temporal layout and
     * schedules it to hide again.
     */
    private fun showEraserOrPointer(
        show: Boolean,
        selectedEraserWidth: SCBrushWidthType?,
        selectedPointerColor: SCBrushColor?,
        selectedHighlighterWidth: SCBrushWidthType?,
        selectedHighlighterColor: SCBrushColor?,
        position: SCPointW?
    ) {
        mTemporalLayout.showEraserOrPointer(
            show,
            selectedEraserWidth,
            selectedPointerColor,
            selectedHighlighterWidth,
            selectedHighlighterColor,
            position
        )

        // The debounce action is built once, so its hide call reuses the widths and colours of the
        // first call with show set to false.
        if (mAutoHideEraserOrPointer == null) {
            mAutoHideEraserOrPointer = DebounceAction(mTemporalLayout) {
                mTemporalLayout.showEraserOrPointer(
                    false,
                    selectedEraserWidth,
                    selectedPointerColor,
                    selectedHighlighterWidth,
                    selectedHighlighterColor,
                    position
                )
            }
        }

        // Hide again 250 ms after the last call
        mTemporalLayout.removeCallbacks(mAutoHideEraserOrPointer)
        // Each call removes the pending hide before posting a new one, so the marker disappears
        // 250 ms after the last stroke update.
        mTemporalLayout.postDelayed(mAutoHideEraserOrPointer, 250)
    }

    /**
     * Pointer strokes only move the marker. Other strokes are rebuilt from their earlier
     * uncommitted segment plus the new points, and eraser, pointer and highlighter strokes also
     * move the marker to the last point.
     */
    private fun drawLinePath(drawingActionLine: SCDrawingActionLine, ratio: Double) {
        if (!drawingActionLine.mBrushOpt.isPointer()) {

            // Erasers merge with their earlier segment in the eraser list, every other brush with
            // the uncommitted list.
            val tempoArrayOfPathsNotYetCommitted = if(drawingActionLine.mBrushOpt.isEraser()) arrayOfEraserNotCommit else mArrayOfPathsNotYetCommitted
            var snapshotPointList = ArrayList<SCPointWF>()
            for (idx in tempoArrayOfPathsNotYetCommitted.size - 1 downTo 0) {
                val path = tempoArrayOfPathsNotYetCommitted[idx]
                if (path.pathId != drawingActionLine.mDrawPathID) continue
                if (path !is SCPathLine) continue

                for (point in path.mOriginPath) {
                    if (drawingActionLine.mBrushOpt.isEraser()) {
                        snapshotPointList.add(SCPointWF(point.x , point.y, visibleWidth = point.visibleWidth, visibleHeight = point.visibleHeight))
                    } else {
                        snapshotPointList.add(SCPointWF(point.x , point.y, visibleWidth = point.visibleWidth, visibleHeight = point.visibleHeight))
                    }
                }
                tempoArrayOfPathsNotYetCommitted.remove(path)
                break
            }

            // As in internalStoreReserveDrawLine, the first new point repeats the last carried one
            // and is skipped when points were carried over.
            var idx = 0
            for (pointWF in drawingActionLine.mDrawingPoints) {
                if (idx == 0 && snapshotPointList.size > 0) {
                    idx++
                    continue
                }
                val newPoint =  SCPointWF((pointWF.x * ratio).toFloat(), (pointWF.y * ratio).toFloat())
                    .apply {
                        this.mode = pointWF.mode
                        this.force = pointWF.force
                        this.createTime = pointWF.createTime
                        this.visibleWidth = mNeedVisibleSize!!.width
                        this.visibleHeight = mNeedVisibleSize!!.height
                    }


                // Remote points are rescaled by the needed visible width instead of ratio.
                if (drawingActionLine.mLineSource == LineSource.REMOTE) {
                    val ratio = mNeedVisibleSize!!.width*1.0 / drawingActionLine.mDrawingWidth
                    newPoint.x = (pointWF.x * ratio).toFloat()
                    newPoint.y = (pointWF.y * ratio).toFloat()
                }

                snapshotPointList.add(newPoint)
                idx++
            }

            drawLinePathInView(drawingActionLine, snapshotPointList)
        }
        // The marker position is the last point scaled into screen pixels, then by the zoom, then
        // moved left by the horizontal pan.
        var newPen: SCPointW? = null
        if (drawingActionLine.mDrawingPoints.size > 0) {
            val lastPoint = drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1]
            val px = (lastPoint.x * ratio).toInt()
            val py = (lastPoint.y * ratio).toInt()
            newPen = SCPointW(px, py)
                    .newPointOffsetBy(0, 0, mZoomScale)
                    .newPointOffsetBy(-mZoomedOffsetX, 0, 1.0f)
        }
        // Pointer and highlighter markers sit 10 / ratio pixels up and left of the point, clamped
        // at 0: 40 px for a ratio of 0.25 and 10 px for a ratio of 1.
        val longer = (10 / ratio).toInt()
        if (newPen != null && (drawingActionLine.mBrushOpt.isPointer()
                        || drawingActionLine.mBrushOpt.isEraser()
                        || drawingActionLine.mBrushOpt.isHighLighter())) {
            if (drawingActionLine.mBrushOpt.isPointer()) {
                newPen.x = if (newPen.x - longer > 0) newPen.x - longer else 0
                newPen.y = if (newPen.y - longer > 0) newPen.y - longer else 0
                showEraserOrPointer(true, null, drawingActionLine.mBrushOpt.color,
                        null, null, newPen)
            } else if (drawingActionLine.mBrushOpt.isEraser()) {
                showEraserOrPointer(true, drawingActionLine.mBrushOpt.width, null,
                        null, null, newPen )
            } else if (drawingActionLine.mBrushOpt.isHighLighter()) {
                newPen.x = if (newPen.x - longer > 0) newPen.x - longer else 0
                newPen.y = if (newPen.y - longer > 0) newPen.y - longer else 0
                showEraserOrPointer(true, null, null,
                        drawingActionLine.mBrushOpt.width, drawingActionLine.mBrushOpt.color, newPen)
            }
        }

    }

    /**
     * Builds a line path from the merged points and either paints it as an eraser or adds it to
     * the temporal board.
     */
    private fun drawLinePathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {

        val linePath = SCPathLine(
                drawingActionLine.mBrushOpt,
                drawingActionLine.mDrawPathID,
                0, 0, 0,
                drawingActionLine.mIsStraight,
                0, 0,
                drawingActionLine.mToFill)
        linePath.initPath(newArrayPoints)

        // An eraser copy in page coordinates is painted onto the main board at once, so erasing
        // shows over committed content. The screen-space original waits in the eraser list until
        // the next save commits it.
        if (linePath.opt.isEraser()) {
            val reservoirPath = linePath.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            reservoirPath.dirtyFlag = true
            mMainSketchDrawBoard.redrawPaths(arrayListOf<SCPath>(reservoirPath), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)

            linePath.dirtyFlag = false
            arrayOfEraserNotCommit.add(linePath)
            return
        }

        // Non-eraser lines replace their earlier segment, which the caller already removed, and
        // the temporal board redraws the whole list.
        mArrayOfPathsNotYetCommitted.add(linePath)

        // 画笔线
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

    }

    /**
     * Chooses the path class from the brush mode; any mode not listed falls back to a plain
     * calligraphy path.
     */
    private fun drawCalligraphicPathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {
        val curvePath = when (drawingActionLine.mBrushOpt.mode) {
            SCBrushMode.GOOSE_FEATHER, SCBrushMode.PEN -> {
                SCPathLinePenContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            SCBrushMode.WRITING_BRUSH -> {
                SCPathLineBrushContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            SCBrushMode.CHALK_OUTER -> {
                SCPathLineChalkContent(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID)
            }
            else -> {
                SCPathCalligraphy(
                        drawingActionLine.mBrushOpt,
                        drawingActionLine.mDrawPathID,
                        0, -1, 0, 0)
            }
        }
        curvePath.initPath(newArrayPoints)
        mArrayOfPathsNotYetCommitted.add(curvePath)
        // The chalk path's inner content is listed as its own entry, which internalDrawSave
        // commits together with the outer path.
        if(curvePath is SCPathLineChalkContent) {
            mArrayOfPathsNotYetCommitted.add(curvePath.innerContent)
        }

        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

    }

    /**
     * Maps an action to its URL and layer, then registers it under an md5 key for
     * updateResourceDownloadState.
     */
    fun recordActionInfoWithDownloading(action: SCDrawingAction): Pair<String, String> {
        val pair = if(action is SCDrawActionCutImagePortion) {
            if (action.mIsTopUp) {
                Pair(action.mImageUrl, DrawLayer.BLACKBOARD)
            } else {
                Pair(action.mImageUrl, DrawLayer.BACKGROUND_MAINSKETCH)
            }
        }else if (action is SCDrawActionDrawImage){
            when(action.mImageLayerIndex) {
                0 -> {
                    Pair(action.mImageUrlPath, DrawLayer.BACKGROUND)
                }
                1 -> {
                    Pair(action.mImageUrlPath, DrawLayer.MAINSKETCH)

                }
                2 -> {
                    Pair(action.mImageUrlPath, DrawLayer.FOREGROUND)
                }
                else -> {
                    Pair(action.mImageUrlPath, DrawLayer.UNKNOWN)
                }
            }
        }else{
            Pair("", DrawLayer.UNKNOWN)
        }

        val urlPath = pair.first
        val layer = pair.second
        if(DrawLayer.UNKNOWN == layer) {
            Logger.e("recordPathInfoWithDownloading Error. We don't know which layer to draw!! $action")
        }
        // Including the action's hashCode keeps different actions on the same URL and layer under
        // separate keys whenever their hash codes differ. The returned pair holds the hashed key
        // and the URL.
        val md5Key = "${urlPath}_${layer.ordinal}_${action.hashCode()}"
        Logger.d("recordPathInfoWithDownloading $md5Key ${action.mDrawingIndex}")
        mPathResourceDownloadList.put(md5Key.md5(), Pair(action, layer))

        return Pair(md5Key.md5(), urlPath)
    }

    /**
     * Redraws whatever depends on a finished download. A null URL redraws the background when the
     * current page has background elements, an empty tag redraws the background, an unregistered
     * tag redraws the main board, and a registered tag redraws the layer it was recorded with.
     */
    fun updateResourceDownloadState(fileUrl: String?, tag: String?) {
        Logger.d("updateResourceDownloadState fileUrl: $fileUrl mCurPageKey:$mCurPageKey tag:$tag")
        if (fileUrl == null) {
            // 无背景图片的情况
            if(!mPageSet!!.current().mArrayOfBackgroundElements.isEmpty()) {
                redrawBackgroundLayout(true)
            }

        } else {

            if (tag.isNullOrEmpty()) {
                Logger.d("tag.isNullOrEmpty()")
                redrawBackgroundLayout(true)
                return
            }

            val pair = mPathResourceDownloadList[tag]
            val action = pair?.first
            val layer = pair?.second

            Logger.d("layer:$layer , action:${action?.javaClass?.simpleName}")
            if (action == null || layer == null) {
                mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, true, true, mZoomedOffsetX, mZoomScale)
                return
            }

            // A cut image that is not top-up needs both the background image and the main board,
            // because it adds a background element and a clear rectangle.
            when (layer) {

                DrawLayer.BACKGROUND -> {

                    mBackImageLayout.setupBackgroundImage(fileUrl)
                }
                DrawLayer.MAINSKETCH -> {
                    mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)
                }
                DrawLayer.FOREGROUND -> {
                    mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)
                }
                DrawLayer.BACKGROUND_MAINSKETCH -> {
                    mBackImageLayout.setupBackgroundImage(fileUrl)
                    mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, false, true, mZoomedOffsetX, mZoomScale)
                }
                else -> {
                    Logger.e( "DrawLayer is Unknown. path:${action}")
                }
            }
        }
    }

    /**
     * The new material can change the current page's indicator text, so the text is sent again
     * before the background views are checked.
     */
    fun addNewMaterialInfo(material: MaterialsEntity) {
        mPageSet!!.addNewMaterialInfo(material)
        if(mLiveClassCallback!=null){
            mLiveClassCallback.onPageChanged(mCurPageKey, mPageSet!!.getPage(mCurPageKey).indicatorText)
        }
        updateBackImageLayoutViewIndex(material.material_id)
    }

    /**
     * Changes the shared brush; the next line built by obtainLinesAction copies it.
     */
    fun setWritePanelColor(color: SCBrushColor) {
        mBrushOption!!.color = color
    }

    fun setWritePanelMode(mode: SCBrushMode) {
        mBrushOption!!.mode = mode   //画笔模式
    }

    /**
     * Touch-detect mode 1 is set when drawing is enabled and mode 0 otherwise.
     * setEnableZoomTouchMode sets the same mode, so whichever is called last decides.
     */
    fun setEnableTouchDrawing(enable: Boolean) {
        mEnableTouchDrawing = enable
        if (mEnableTouchDrawing) {
            mTouchView.setTouchDetectMode(1)
        } else {
            mTouchView.setTouchDetectMode(0)
        }
    }

    /**
     * Mode 2 when zooming is enabled, 0 otherwise; turning zoom off also turns off the drawing
     * detect mode.
     */
    fun setEnableZoomTouchMode(enable: Boolean) {
        mEnableTouchZooming = enable
        if (mEnableTouchZooming) {
            mTouchView.setTouchDetectMode(2)
        } else {
            mTouchView.setTouchDetectMode(0)
        }
    }

    fun canDrawPath() :Boolean{
        return mEnableTouchDrawing
    }

    /**
     * Returned in local visible-size pixels, as enterZoomViewingState expects.
     */
    val curOffset :Int
        get() = mTopOffset

    val curPageKey :String
        get(){
            return mCurPageKey
        }

    /**
     * eventType: 0 = down, 1 = move, 2 = up
     */
    fun touchPointAnalysis(xPoint: Float, yPoint: Float, eventType: Int, createTime: Long) {
        // A non-null response means the touch hit a video view, and it keeps the touch from
        // drawing at the end of this method.
        var touchResp: CDrawTouchResponse? = null
        when (eventType) {
            SCEventDetector.EVENT_TOUCH_DOWN -> {
                // A touch down starts a new point list and timestamp and decides the mode for the
                // rest of the gesture.
                mArrayOfTotalPoints.clear()
                mArrayOfTotalPoints.add(PointF(xPoint, yPoint))
                mTimeStampTouchDown = System.currentTimeMillis()
                mDrawMode = DRAW_MODE_DRAW
                val x = xPoint.toInt()
                val y = yPoint.toInt()
                // The teacher view is tested first, so where it overlaps a student view the
                // teacher wins.
                if (mDrawMode == DRAW_MODE_DRAW) {
                    if (true == isInTeacherView(x, y)) {
                        mDrawMode = DRAW_MODE_MOVE_TEACHER
                    }
                }
                if (mDrawMode == DRAW_MODE_DRAW) {
                    if (true == isInStudentView(x, y)) {
                        mDrawMode = DRAW_MODE_MOVE_STUDENT
                    }
                }

            }
            // Moves are ignored until a touch down has stored the first point.
            SCEventDetector.EVENT_TOUCH_MOVE -> {
                val size = mArrayOfTotalPoints.size
                if (size >= 1) {
                    val pointM = PointF(xPoint, yPoint)
                    mArrayOfTotalPoints.add(pointM)
                    when (mDrawMode) {
                        DRAW_MODE_MOVE_TEACHER -> {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = CDrawTouchResponse.MANAGER_EXTRA_MOVE_TEACHER
                        }
                        DRAW_MODE_MOVE_STUDENT -> {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = CDrawTouchResponse.MANAGER_EXTRA_MOVE_STUDENT
                        }
                    }
                    // The offset is measured from the previous point: from (100, 200) to (110,
                    // 195) gives (10, -5).
                    if (null != touchResp && mArrayOfTotalPoints.size > 1) {
                        val szTmp = mArrayOfTotalPoints[mArrayOfTotalPoints.size - 2]
                        touchResp.mOffsetMoveX = (xPoint - szTmp.x).toInt()
                        touchResp.mOffsetMoveY = (yPoint - szTmp.y).toInt()
                    }
                }

            }
            SCEventDetector.EVENT_TOUCH_UP -> {
                // A short touch is treated as a tap
                when (mDrawMode) {
                    DRAW_MODE_MOVE_TEACHER -> {
                        // A release less than 200 ms after the down counts as a tap on the video
                        // view; a longer press produces no response.
                        if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = CDrawTouchResponse.MANAGER_EXTRA_CLICK_TEACHER
                        }
                    }
                    DRAW_MODE_MOVE_STUDENT -> {
                        if (System.currentTimeMillis() - mTimeStampTouchDown < 200) {
                            touchResp = CDrawTouchResponse()
                            touchResp.mManagerExtra = CDrawTouchResponse.MANAGER_EXTRA_CLICK_STUDENT
                            // A tap inside the user's own rotate-camera area overrides the plain
                            // student tap.
                            if (isInMyselfRotateCameraView(xPoint.toInt(), yPoint.toInt())) {
                                touchResp.mManagerExtra = CDrawTouchResponse.MANAGER_EXTRA_ROTATE_MYSELF_CAMERA
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
        //Self drawing only when the touch did not hit a video view
        if (mEnableTouchDrawing && mDrawMode == DRAW_MODE_DRAW && touchResp == null) {
            // In draw mode moves and ups never build a response, so every event of a drawing
            // gesture reaches the stroke builder.
            selfDrawLineAddPoint(xPoint, yPoint, eventType)
        }

    }

    /**
     * Collects the gesture into segments in a space scaled by 1000. Each segment is queued for
     * local drawing and sent, and the release also sends a save.
     */
    private fun selfDrawLineAddPoint(x: Float, y: Float, eventType: Int) {
        //Points are sent scaled by 1000
        val LINE_SCALED_RATIO = 1000f
        // toInt truncates, so x 123.4567 becomes 123456.
        var tmpX = (x * LINE_SCALED_RATIO).toInt()
        var tmpY = (y * LINE_SCALED_RATIO).toInt()
        when (eventType) {
            SCEventDetector.EVENT_TOUCH_DOWN -> {
                mLastX = tmpX
                mLastY = tmpY
                mBufferPath.clear()
                mBufferPath.add(Point(tmpX, tmpY))
            }
            SCEventDetector.EVENT_TOUCH_MOVE -> {
                mBufferPath.add(Point(tmpX, tmpY))
                // The buffer is flushed once it holds more than DRAW_POINT_SEND_SIZE points.
                if (mBufferPath.size > DRAW_POINT_SEND_SIZE) {
                    val line = obtainLinesAction(mBufferPath)
                    if(null!=line){
                        drawSelfDraw(line)
                        //目前的路径状态应该是不结束的路径
                        sendLinePath(line)
                    }
                    // The buffer restarts from the latest point, so consecutive segments share an
                    // endpoint.
                    mBufferPath.clear()
                    //Keep the last point so the next segment connects to this one
                    mBufferPath.add(Point(tmpX, tmpY))
                }
                mLastX = tmpX
                mLastY = tmpY
            }
            SCEventDetector.EVENT_TOUCH_UP -> {
                mBufferPath.add(Point(tmpX, tmpY))
                // The release flushes whatever is buffered, which is two points for a plain tap,
                // and sends it with a save.
                val line = obtainLinesAction(mBufferPath)
                if(null!=line){
                    drawSelfDraw(line)
                    sendLinePath(line, true)
                    // Advancing the id after the save gives the next stroke a new path id; all
                    // segments of one stroke share the current id.
                    PathIdGenerator.getNext()
                }
                mBufferPath.clear()
                mLastX = tmpX
                mLastY = tmpY
            }
            else -> {
            }
        }

    }

    /**
     * Builds one segment. Returns null when mCurPageKey cannot be parsed into material and page,
     * and in that case nothing is drawn or sent.
     */
    private fun obtainLinesAction(bufferPath: ArrayList<Point>):SCDrawingActionLine? {
        val pair = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)
        if(null==pair){
            Logger.e("obtainLinesAction pair=null, mCurPageKey=$mCurPageKey")
            return null
        }

        var arrayTmp:ArrayList<SCPointW> = ArrayList()
        val size = bufferPath.size
        for (i in 0 until size) {
            val one = SCPointW(bufferPath[i].x, bufferPath[i].y, 0)
            arrayTmp.add(one)
        }
        val line = SCDrawingActionLine().apply {
            // Offset, width and height are all multiplied by 1000 to match the points. A
            // receiver's ratio of visible width / drawing width then turns x 123456 back into
            // 123.456 on a matching screen.
            mTopOffset = this@CDrawManager.mTopOffset * 1000
            mTotalSum = 0
            mDrawingWidth = this@CDrawManager.mVisibleSize.width * 1000
            mDrawingHeight = this@CDrawManager.mVisibleSize.height * 1000
            // This changes the shared brush itself, not just the copy below: erasers are set to
            // the highlight width and the line mode, and every other brush to the normal width.
            if (this@CDrawManager.mBrushOption.isEraser()) {
                this@CDrawManager.mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
                this@CDrawManager.mBrushOption.mode = SCBrushMode.LINE
            } else {
                this@CDrawManager.mBrushOption.width = SCBrushWidthType.BRUSH_WIDTH_NORMAL
            }
            mBrushOpt = this@CDrawManager.mBrushOption.copy()
            mIsStraight = false
            mDrawPathID = PathIdGenerator.currentId()
            mDrawingPoints = arrayTmp
            mLineSource = LineSource.LOCAL
            // Every action built here takes the next number from the shared sequence, and
            // sendLinePath and scrollByOffset draw from the same counter.
            mDrawingIndex = SendSequenceNumber.getNext()
            mOriginatorUserID = LoginManager.uid.toLong()
            mMaterialID = this@CDrawManager.mMaterialID

            mPageNum = this@CDrawManager.mPageNum

            mSendData = true

            //TODO:此2项未明确真实意度
            mToFill = 0
            drawType = 3
            srcType = 8
        }
        return line
    }

    /**
     * The local stroke goes through the same queue as remote actions, so it is drawn in order with
     * them.
     */
    private fun drawSelfDraw(actionDrawLines: SCDrawingActionLine?) {
        if (null != actionDrawLines) {
            enqueueDrawAction(actionDrawLines)
        }

    }

    /**
     * Sends the segment as its string form. When the stroke is finished it also builds a save for
     * the stroke's path id, which is sent and queued locally.
     */
    private fun sendLinePath(linesAction: SCDrawingActionLine, fDrawFinish:Boolean=false) {
        mLiveClassCallback.drawViewSendActionMsg(linesAction.toString(),0)
        if (fDrawFinish) {
            // A finished line path (eraser included) also gets a save action
            val pathSaveData = SCDrawingActionSave()
            pathSaveData.mMaterialID = mMaterialID
            pathSaveData.mPageNum = mPageNum
            pathSaveData.mDrawPathID = linesAction.mDrawPathID
            pathSaveData.mDrawingIndex = SendSequenceNumber.getNext()
            pathSaveData.mOriginatorUserID = LoginManager.uid.toLong()
            pathSaveData.srcType = 8

            mLiveClassCallback.drawViewSendActionMsg(pathSaveData.toString(), 0)
            // The save is sent with the real path id, then changed to 0 for eraser strokes before
            // the local copy is queued, so locally it commits the whole uncommitted list.
            if(linesAction.mBrushOpt.isEraser()){
                pathSaveData.mDrawPathID = 0
            }
            enqueueDrawAction(pathSaveData)
        }
    }

    /**
     * Returns null when the current page key cannot be parsed. Otherwise it queues a move to the
     * new offset, commits at once, and returns both actions for the caller.
     */
    fun scrollByOffset(offset: Int): Pair<SCDrawingActionMoveUpDown,SCDrawingActionSave>? {
        val pair = DrawingPageSet.getMaterialIDAndIndex(mCurPageKey)
        if (pair == null) {
            Logger.e("User self-draw scrollByOffset failed. pair=null, mCurPageKey=$mCurPageKey")
            return null
        }
        // The new offset is floored at 0 after the factor of 1000 is applied: offset 300 moved by
        // -500 gives -200000, which becomes 0.
        val sum = mTopOffset + offset
        val _sum = sum * 1000
        val indexTop = Math.max(0, _sum)
        Logger.d("indexTop:" + indexTop)
        val saveMove2Top = SCDrawingActionMoveUpDown().apply {
            mMaterialID = this@CDrawManager.mMaterialID
            mPageNum = this@CDrawManager.mPageNum
            mTopOffset = indexTop
            mTotalSum = 0
            mDeltaOffsetX = 0
            mDeltaOffsetY = 0
            mIsDeltaMode = false
            mDrawingWidth = this@CDrawManager.mVisibleSize.width * 1000
            mDrawingHeight = this@CDrawManager.mVisibleSize.height * 1000
            mOriginatorUserID = LoginManager.uid.toLong()
            mDrawingIndex = SendSequenceNumber.getNext()
            drawType = 3
            srcType = 8
        }
        // The move is only queued here, so it runs on a later drain.
        enqueueDrawAction(saveMove2Top)
        val pathSaveData = SCDrawingActionSave().apply {
            mMaterialID = this@CDrawManager.mMaterialID
            mPageNum = this@CDrawManager.mPageNum
            mDrawingIndex = SendSequenceNumber.getNext()
            mDrawPathID = PathIdGenerator.currentId()
            mOriginatorUserID = LoginManager.uid.toLong()
        }
        // The save runs immediately, before the queued move, so current strokes are committed at
        // the offset in place before the scroll.
        internalDrawSave(pathSaveData, false)

        return Pair(saveMove2Top, pathSaveData)
    }

    /**
     * Clears the two image layers and releases the main board.
     */
    fun onDestroy() {
        mForegroundImageLayout.removeAllViews()
        mBackImageLayout.removeAllViews()
        mMainSketchDrawBoard.onDestroy()
    }

    /**
     * Exposes the page set so that enterZoomViewingState can share it with another manager.
     */
    val dataSource: DrawingPageSet
        get() = mPageSet

    fun setNeedReportDrawStatus(enable: Boolean) {
        this.mNeedReportDrawStatus = enable
    }

    /**
     * Takes over the other manager's pages, data source, position, draw facility, pending queue
     * and save/restore manager, then lays the board out at the initial zoom.
     */
    fun enterZoomViewingState(drawManager: CDrawManager, initZoomScale: Float) {
        mPageSet = drawManager.dataSource
        mDataSource = drawManager.mDataSource
        mDataSource.setup(mPageSet)
        mPageNum = drawManager.mPageNum
        mCurPageKey = drawManager.curPageKey
        mTopOffset = drawManager.curOffset
        mMaterialID = drawManager.mMaterialID

        mDrawFacility = drawManager.mDrawFacility
        // The same list object is shared, so actions enqueued by either manager drain into one
        // queue.
        mArrayOfPendingDrawingActions = drawManager.mArrayOfPendingDrawingActions

        mSaveRestoreManager = drawManager.mSaveRestoreManager
        //获得-放大材料page index
        mUnderlyingViewPageNum = mPageSet.getPageOrder(mCurPageKey)
        // The zoomed view may page forward up to the teacher's page: with the underlying page at
        // position 4, the bound becomes 5.
        mInitPageBoundInZoomView = mUnderlyingViewPageNum + 1

        //获得-scale/offsetX锁定数值
        mInitZoomScaleInZoomView = initZoomScale
        mZoomScale = mInitZoomScaleInZoomView
        mZoomedOffsetX = 0

        // The temporal board is hidden in this mode, so uncommitted strokes are not shown.
        mTemporalSketchDrawBoard.beGone()
        internalMoveWithinPage(0, 0)
    }

    /**
     * zoomScale is a factor multiplied by 1000000; exactly 1000000 means no change and returns at
     * once.
     */
    fun internalZoom(zoomScale: Int, anchorPointX: Int, anchorPointY: Int) {
        if (zoomScale == 1000000) {
            return
        }

        // Example: at zoom 1 a value of 1500000 gives 1.5. The result is clamped between 1 and 3.
        var newSetScalingRatio = mZoomScale * (zoomScale / 1E06).toFloat()

        if (newSetScalingRatio < mMinScalingRatio) {
            newSetScalingRatio = mMinScalingRatio
        } else if (newSetScalingRatio > mMaxScalingRatio) {
            newSetScalingRatio = mMaxScalingRatio
        }

        // Changes smaller than 0.01 are ignored, which also covers a request that the clamp has
        // already absorbed.
        if (Math.abs(newSetScalingRatio - mZoomScale) < 0.01) {
            return
        }

        var ratio = newSetScalingRatio / mZoomScale
        mZoomScale = newSetScalingRatio
        // For the index-based coordinate to absolute display coordinate, we need to use the ratio 1.0 instead of mZoomScale.
        var indexToAbsoluteCoordinate = mVisibleSize.width * 1.0 / mVisibleSize.width
        var anchorPointXInAbsoluteCoordinate = anchorPointX * indexToAbsoluteCoordinate
        var anchorPointYInAbsoluteCoordinate = anchorPointY * indexToAbsoluteCoordinate
        // The anchor keeps its place on screen: zooming from 1 to 1.5 around x 400 with no pan
        // gives (0 + 400) * 1.5 - 400 = 200, within the 0 to 500 range for a width of 1000.
        mZoomedOffsetX =
            ((mZoomedOffsetX + anchorPointXInAbsoluteCoordinate) * ratio - anchorPointXInAbsoluteCoordinate).toInt()
        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }
        if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
            mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
        }
        // The top offset moves by (ratio * anchorY - anchorY) / new zoom, so an anchor at y 300
        // going from 1 to 1.5 adds 150 / 1.5 = 100.
        var topOffsetChange = ((ratio * anchorPointYInAbsoluteCoordinate
                - anchorPointYInAbsoluteCoordinate).toInt() / mZoomScale).toInt()
        mTopOffset += topOffsetChange

        if (mTopOffset < 0) {
            mTopOffset = 0
        }

        // The layers are sized to at least two screens below the offset, or one screen below the
        // lowest image recorded by setMaxYOfBgAndFgImages.
        var fullHeight = Math.max(
            //避免出现底部黑边
            2 * mVisibleSize.height + mTopOffset,
            mVisibleSize.height + mMaxYOfBgAndFgImages
        )
        // Resizing and redrawing are posted together, so the layers are drawn at their new zoomed
        // size.
        mainThreadHandler.post {
            mScrollLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            mBackImageLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            mMainSketchDrawBoard.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )
            mForegroundImageLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (fullHeight * mZoomScale).toInt()
            )

            // Redraw the background and path images.
            redrawBackgroundLayout(true)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                true,
                true,
                mZoomedOffsetX,
                mZoomScale
            )
            redrawForegroundLayout(true)
        }
        // Delayed by 1 ms so the scroll runs after the relayout posted just before it.
        mainThreadHandler.postDelayed({
            mScrollBoard.scrollTo(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
            repositionTemporalDrawing(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
        }, 1)
        // Level 13 is reported after each zoom change; processRealDrawStatus turns it into a
        // zoom-percentage notice.
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                13,
                "",
                0
            )
        )
    }

    /**
     * Handles a cut image portion action.
     */
    private fun internalCutImagePortion(drawImagePortion: SCDrawActionCutImagePortion) {
        // Switches material if needed and returns for a drawing width of 0 or 1. Coordinates are
        // then scaled by the needed visible width instead of the visible width.
        adjustMaterialOrPage(drawImagePortion)

        if (drawImagePortion.mDrawingWidth <= 1) {
            return
        }

        // Scale from the drawing's index coordinates to the needed visible width.
        var indexToAbsoluteCoordinate = mNeedVisibleSize.width * 1.0 / drawImagePortion.mDrawingWidth

        // The board scrolls to the portion's top index when it differs from mTopOffset by more
        // than one pixel after scaling.
        if (Math.abs(drawImagePortion.mTopIndex * indexToAbsoluteCoordinate - mTopOffset) > 1) {

            var drawStat = SCDrawingActionMoveUpDown()
            drawStat.mMaterialID = drawImagePortion.mMaterialID
            drawStat.mPageNum = drawImagePortion.mPageNum
            drawStat.mTopOffset = drawImagePortion.mTopIndex
            drawStat.mIsDeltaMode = false
            drawStat.mDrawingWidth = drawImagePortion.mDrawingWidth
            drawStat.mDrawingHeight = drawImagePortion.mDrawingHeight
            drawStat.mOriginatorUserID = drawImagePortion.mOriginatorUserID

            internalDrawUpDown(drawStat)
        }

        // Top-up portions are registered with BlackboardManager before relaying;
        // executeReserveDrawing does the same for reserved actions.
        if (drawImagePortion.mIsTopUp) {
            // To implement the blackboard view function.
            BlackboardManager.instance.put(drawImagePortion)
        }

        mDataSource.relayDrawAction(drawImagePortion)

        if (drawImagePortion.mIsTopUp) {
            // A missing local file is reported through the callback, but the blackboard is still
            // loaded with the URL.
            if (!FileUtils.getResourceFileFromUrl(drawImagePortion.mImageUrl).exists()) {
                mLiveClassCallback.onPathResourceNotFound(drawImagePortion)
            }

            // The blackboard receives the scaled image size, the visible width and the scaled x
            // position.
            mTemporalLayout.loadBlackboard(
                drawImagePortion.mImageUrl, (drawImagePortion.mImageWidth.toDouble()
                        * indexToAbsoluteCoordinate).toInt(), (drawImagePortion.mImageHeight
                        * indexToAbsoluteCoordinate).toInt(),
                mVisibleSize.width,
                (drawImagePortion.mImageX * indexToAbsoluteCoordinate).toInt()
            )
        } else {

            // Should immediately update the paths of mDataSource.
            var imgAbsoluteRect =
                RectF(
                    drawImagePortion.mImageX * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageY
                            + drawImagePortion.mTopIndex)
                            * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageX
                            + drawImagePortion.mImageWidth)
                            * indexToAbsoluteCoordinate.toFloat(),
                    (drawImagePortion.mImageY + drawImagePortion.mTopIndex + drawImagePortion.mImageHeight)
                            * indexToAbsoluteCoordinate.toFloat()
                )

            // A clear rectangle over the image area is added to the reservoir and the board
            // redrawn, so strokes under the portion are cleared when the main board is drawn.
            var clearRect = SCPathClearRect(mBrushOption, drawImagePortion.mDrawPathID, imgAbsoluteRect)
            clearRect.setCurVisibleSize(mNeedVisibleSize)
            clearRect.dirtyFlag = true

            // The rectangle is built against the needed visible size and then rebuilt for
            // mVisibleSize before it is stored with the other committed paths.
            var normalizedClearRect = clearRect.newClearRectNeedSize(mVisibleSize)

            mDataSource.reservoirDrawingPaths().add(normalizedClearRect)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                false,
                true,
                mZoomedOffsetX,
                mZoomScale
            )

            // Then we update the reservoir.
            var disElement = SCDrawingElement(drawImagePortion.mDrawPathID)
            // The image itself is kept as a background element of type 2 at the same page
            // position.
            disElement.mElementType = 2
            disElement.mTopLeftX = (drawImagePortion.mImageX * indexToAbsoluteCoordinate).toInt()
            disElement.mTopLeftY =
                ((drawImagePortion.mImageY + drawImagePortion.mTopIndex) * indexToAbsoluteCoordinate).toInt()
            disElement.mWidth = (drawImagePortion.mImageWidth * indexToAbsoluteCoordinate).toInt()
            disElement.mHeight = (drawImagePortion.mImageHeight * indexToAbsoluteCoordinate).toInt()
            disElement.mFileUrl = drawImagePortion.mImageUrl
            disElement.mTitleText = null
            disElement.mVisibleWidth = mNeedVisibleSize.width
            disElement.mVisibleHeight = mNeedVisibleSize.height
            mDataSource.reservoirBackgroundElements().add(disElement)

            redrawBackgroundLayout(false)

            var drawSave = SCDrawingActionSave()
            drawSave.mMaterialID = mMaterialID
            drawSave.mPageNum = mPageNum
            drawSave.mDrawPathID = 0
            drawSave.mOriginatorUserID = drawImagePortion.mOriginatorUserID

            // A save with path id 0 commits all uncommitted paths and records a restore point that
            // includes the new element.
            internalDrawSave(drawSave, true)
        }
    }

    /**
     * Pans the zoomed board by a delta in local pixels, clamps both axes, then resizes, redraws
     * and scrolls in the same way as internalZoom.
     */
    fun internalMoveWithinPage(deltaX: Int, deltaY: Int) {
        Logger.d("internalMoveWithinPage")
        // For the index based coordinate to absolute display coordinate, we need to use the ratio 1.0 instead of mZoomScale.
        var indexToAbsoluteCoordinate = mVisibleSize.width * 1.0 / mVisibleSize.width
        // The new offset is the current offset plus the delta, since the index-to-absolute factor
        // is 1.
        var topOffsetChange = (mTopOffset + deltaY * indexToAbsoluteCoordinate).toInt()

        // The scroll move up and top change upper bound should consider the scaling factor.
        val fullHeight = mVisibleSize.height * mMaxNumberOfScreen * mZoomScale
        // The limit here uses only the visible height, not background image heights: at height 600
        // and zoom 1.5 it is (90000 - 600) / 1.5 = 59600.
        var topChangeUpperBound = (fullHeight - mVisibleSize.height) / mZoomScale
        topOffsetChange = when {
            topOffsetChange < 0 -> {
                0
            }
            topOffsetChange > topChangeUpperBound -> {
                topChangeUpperBound.toInt()
            }
            else -> {
                topOffsetChange
            }
        }

        // The horizontal delta is scaled by the zoom and the pan is clamped to between 0 and width
        // * (zoom - 1).
        mZoomedOffsetX += (deltaX * indexToAbsoluteCoordinate * mZoomScale).toInt()
        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }
        if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
            mZoomedOffsetX = (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
        }

        mTopOffset = (topOffsetChange * indexToAbsoluteCoordinate).toInt()

        // Sized the same way as in internalZoom: two screens below the offset, or one screen below
        // the lowest recorded image.
        var newFullHeight = maxOf(
            2 * mVisibleSize.height + mTopOffset,
            mMaxYOfBgAndFgImages + mVisibleSize.height
        )
        mainThreadHandler.post {
            mScrollLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            mBackImageLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            mMainSketchDrawBoard.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )
            mForegroundImageLayout.adjustSize(
                (mVisibleSize.width * mZoomScale).toInt(),
                (newFullHeight * mZoomScale).toInt()
            )

            // Redraw the background and path images.
            redrawBackgroundLayout(true)
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                true,
                true,
                mZoomedOffsetX,
                mZoomScale
            )
            redrawForegroundLayout(true)
        }
        // Posted 1 ms after the relayout so the scroll view scrolls within the resized content.
        mainThreadHandler.postDelayed({
            mScrollBoard.scrollTo(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
            repositionTemporalDrawing(mZoomedOffsetX, (mTopOffset * mZoomScale).toInt())
        }, 1)
    }

    /**
     * @return page number, starting from 1.
     */
    fun getCurrentPageNum(): Int {
        // mPageSet reports positions starting at 0, so one is added.
        return mPageSet.getPageOrder(mCurPageKey) + 1
    }

    /**
     * @param prev is true to turn to the previous page.
     */
    fun zoomViewingTurnPage(prev: Boolean) {
        // getNextPageKey returns null when the move would pass the first page or
        // mInitPageBoundInZoomView.
        var newPageKey = mPageSet.getNextPageKey(mCurPageKey, prev, mInitPageBoundInZoomView)
        if (newPageKey == null) {
            Logger.d(
                "We didn't turn page since we reach the boundary. mCurPageKey=" + mCurPageKey +
                        " mInitPageBoundInZoomView=" + mInitPageBoundInZoomView
            )
        } else {
            mCurPageKey = newPageKey
            // A new page starts at the initial zoom with no offset or pan, and snapshotAndMove
            // takes the direction opposite to prev.
            mZoomScale = mInitZoomScaleInZoomView
            mTopOffset = 0
            mZoomedOffsetX = 0
            mHoldingLayout.snapshotAndMove(!prev)
            internalMoveWithinPage(0, 0)
        }
        // Levels 12 (with the page position) and 13 are reported even when the boundary stopped
        // the turn.
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                12,
                "",
                mPageSet.getPageOrder(mCurPageKey)
            )
        )
        mLiveClassCallback.onDrawStatusReport(
            CLiveClassDrawStatusReport(
                13,
                "",
                0
            )
        )
    }

    /**
     * 处理学生画板状态, 包括 老师翻页，老师放大画板， 老师板书
     */
    fun processRealDrawStatus(status: CLiveClassDrawStatusReport): CLiveClassDrawStatusReport {

        // Level 13 comes back as level 103 with the zoom as a percentage, for example 150 for a
        // zoom of 1.5.
        if (status.mLevel == 13) {
            status.mLevel = 103

            status.mNoticeString = String.format("[放大倍数%d%%]",
                (mZoomScale * 100).toInt())

            return status
        }

        // For level 12 the left side is the page the user turned to, and for level 2 the right
        // side is the teacher's new page; otherwise the sides are the user's current page and the
        // cached teacher page. Level 1 with both on page position 3 counts as the same page.
        val isCurPageSame = (if (status.mLevel == 12)
                                    status.mCurPageNum
                                else
                                    mPageSet.getPageOrder(mCurPageKey)) ==
                            (if (status.mLevel == 2)
                                    status.mCurPageNum
                                else
                                    mUnderlyingViewPageNum)

        // 处理老师和自己页相同或者不同的情况。
        if (isCurPageSame) {
            // The same page maps to level 101 and a different page to 102; a level-2 report
            // updates the cached teacher page in both branches.
            status.mLevel = when (status.mLevel) {
                1
                -> {
                    status.mNoticeString = "老师正在本页书写"
                    101
                }

                2 -> {
                    status.mNoticeString = "老师回到了本页"
                    mUnderlyingViewPageNum = status.mCurPageNum
                    101
                }

                0, 12
                -> {
                    status.mNoticeString = String.format("您和老师都在本页", mUnderlyingViewPageNum + 1)
                    101
                }

                else -> 101
            }
        } else {

            status.mLevel = when (status.mLevel) {
                1
                -> {
                    status.mNoticeString = String.format("老师正在另一页(第%d页)书写", status.mCurPageNum + 1)
                    102
                }

                2 -> {
                    status.mNoticeString = String.format("老师翻到另一页(第%d页)", status.mCurPageNum + 1)
                    mUnderlyingViewPageNum = status.mCurPageNum

                    102
                }

                12
                -> {
                    status.mNoticeString = String.format("你翻页了，老师在另一页(第%d页)", mUnderlyingViewPageNum + 1)

                    102
                }

                else -> {
                    status.mNoticeString = String.format("老师在另一页(第%d页)", status.mCurPageNum + 1)
                    102
                }
            }
        }

        // The forward paging bound follows the teacher: a teacher on page position 6 with a bound
        // of 5 raises the bound to 7.
        if (mUnderlyingViewPageNum >= mInitPageBoundInZoomView) {
            mInitPageBoundInZoomView = mUnderlyingViewPageNum + 1
        }

        return status
    }

    /**
     * 上台的学生重新定位
     * @param userId 上台的学生的userid
     */
    fun relocateStudentView(
        userId: Int,
        onStageState: Int,
        toHere: Boolean,
        isMyself: Boolean,
        studentView: CSingleUserLayout? = null,
        isUseFrontCamera: Boolean = false,
        isBigScreen: Boolean = true
    ) {
        // Existing entries are matched by the user id stored as the third element of each triple.
        val onStageStudentViewTriple = mOnStageStudentViewList.firstOrNull { it.third == userId }

        if (toHere) {

            // A view is added only when one is supplied and the user has no entry yet; an existing
            // entry whose big-screen flag differs is resized in place instead.
            if (studentView != null && onStageStudentViewTriple == null) {
                studentView.tag = 90002
                var targetViewRect: Rect
                // Big screen fills the parent, and its rect covers the whole visible size.
                if (isBigScreen) {
                    targetViewRect = Rect()
                    studentView.mIsBigScreen = true
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    params.topMargin = 0
                    params.leftMargin = 0
                    studentView.layoutParams = params

                    targetViewRect.left = 0
                    targetViewRect.top = 0
                    targetViewRect.right = mVisibleSize.width
                    targetViewRect.bottom = mVisibleSize.height

                    mOnStageLayout?.addStudentViewToHere(
                        Triple(studentView, targetViewRect, userId)
                    )
                } else {
                    studentView.mIsBigScreen = false
                    // Small views are squares 1.5 times the single-user list width.
                    val height = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()
                    val params = RelativeLayout.LayoutParams(
                        height,
                        height
                    )
                    // The first small view is centred and moved 200 px right: on 1000 x 600 with a
                    // side of 150 its rect is (625, 225, 775, 375).
                    if (mOnStageStudentViewList.size == 0) {
                        params.topMargin = (mVisibleSize.height / 2) - (height / 2)
                        params.leftMargin = (mVisibleSize.width / 2) - (height / 2) + 200
                        // rect of the view in the centre, moved 200px to the right.
                        targetViewRect = Rect(
                            (mVisibleSize.width / 2) - (height / 2) + 200,
                            (mVisibleSize.height / 2) - (height / 2),
                            (mVisibleSize.width / 2) + (height / 2) + 200,
                            (mVisibleSize.height / 2) + (height / 2)
                        )
                    } else {
                        // Later views are offset from the last added view by a quarter of that
                        // view's width, towards whichever side has more room.
                        val lastTriple = mOnStageStudentViewList.last()
                        val parent: View = lastTriple.first.parent as View
                        val childRect = lastTriple.second
                        val offsetNumber = lastTriple.first.width / 4

                        targetViewRect = Rect(0, 0, 0, 0)

                        // to the left
                        if (childRect.left >= (parent.width - childRect.right)) {
                            // When the left gap is at least the right gap the new view moves left,
                            // otherwise right; the vertical check below works the same way. With
                            // left 600, right 800 and a parent width of 1000 the view moves left.
                            params.leftMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) - offsetNumber
                            targetViewRect.left = childRect.left - offsetNumber
                            targetViewRect.right = childRect.right - offsetNumber
                        } else { // to the right
                            params.leftMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + offsetNumber
                            targetViewRect.left = childRect.left + offsetNumber
                            targetViewRect.right = childRect.right + offsetNumber
                        }

                        // to top
                        if (childRect.top >= (parent.height - childRect.bottom)) {
                            params.topMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - offsetNumber
                            targetViewRect.top = childRect.top - offsetNumber
                            targetViewRect.bottom = childRect.bottom - offsetNumber
                        } else { // to bottom
                            params.topMargin = ((lastTriple.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + offsetNumber
                            targetViewRect.top = childRect.top + offsetNumber
                            targetViewRect.bottom = childRect.bottom + offsetNumber
                        }
                    }
                    // relocate the x,y of student view.
                    studentView.layoutParams = params

                    mOnStageLayout?.addStudentViewToHere(
                        Triple(studentView, targetViewRect, userId)
                    )
                }

                // The user's own view shows the rotate-camera button, and its tap area covers the
                // last 42 dp by 36 dp at the rect's bottom-right corner.
                if (isMyself) {
                    studentView.getRotateCameraBtn()?.beVisible()
                    mOnStageMyselfViewRotateCameraRect = Rect(
                        targetViewRect.right - DisplayUtils.dp2px(mTemporalLayout.context.applicationContext, 42f),
                        targetViewRect.bottom - DisplayUtils.dp2px(mTemporalLayout.context.applicationContext, 36f),
                        targetViewRect.right,
                        targetViewRect.bottom
                    )
                }

                // add student view to cache list.
                mOnStageStudentViewList.add(Triple(studentView, targetViewRect, studentView.mUserID))

            } else if (onStageStudentViewTriple != null && onStageStudentViewTriple.first.mIsBigScreen != isBigScreen) {

                // The rect stored in the list is changed in place, so hit tests see the new bounds
                // at once.
                if (isBigScreen) {
                    onStageStudentViewTriple.first.mIsBigScreen = true

                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    params.topMargin = 0
                    params.leftMargin = 0
                    onStageStudentViewTriple.first.layoutParams = params

                    // The big-screen rect covers the whole visible area.
                    onStageStudentViewTriple.second.left = 0
                    onStageStudentViewTriple.second.top = 0
                    onStageStudentViewTriple.second.right = mVisibleSize.width
                    onStageStudentViewTriple.second.bottom = mVisibleSize.height

                } else {
                    onStageStudentViewTriple.first.mIsBigScreen = false
                    val height = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()
                    val params = RelativeLayout.LayoutParams(
                        height,
                        height
                    )
                    params.topMargin = (mVisibleSize.height / 2) - (height / 2)
                    params.leftMargin = (mVisibleSize.width / 2) - (height / 2) + 200
                    onStageStudentViewTriple.first.layoutParams = params
                    onStageStudentViewTriple.first.layoutParams =  params

                    onStageStudentViewTriple.second.left = (mVisibleSize.width / 2) - (height / 2) + 200
                    onStageStudentViewTriple.second.top = (mVisibleSize.height / 2) - (height / 2)
                    onStageStudentViewTriple.second.right = (mVisibleSize.width / 2) + (height / 2) + 200
                    onStageStudentViewTriple.second.bottom = (mVisibleSize.height / 2) + (height / 2)
                }

            } else {
                // error
                Logger.d("relocateStudentView 上台失败. mOnStageStudentView==null:${onStageStudentViewTriple==null} , studentView==null:${studentView==null}")
            }

            // The on-stage layout is switched to onStageState after every add or resize attempt,
            // including failed ones.
            mOnStageLayout?.switchToGrid(onStageState)

        } else if (onStageStudentViewTriple != null) {
            // Removal happens only when the user has an entry; the big-screen flag is cleared
            // first.
            onStageStudentViewTriple.first.mIsBigScreen=false
            Logger.d("把[${onStageStudentViewTriple.first.mUserID}]下台")
            if (isMyself) {
                onStageStudentViewTriple.first.getRotateCameraBtn()?.beInvisible()
                // For the user's own view, userClickRotateCamera is called when isUseFrontCamera
                // is false.
                if (!isUseFrontCamera) {
                    onStageStudentViewTriple.first.userClickRotateCamera()
                }
            }

            // Removes the view from the layout, clears the rotate-camera area and drops the entry,
            // before the layout is switched to onStageState.
            mOnStageLayout?.removeStudentViewFromHere(onStageStudentViewTriple)

            mOnStageMyselfViewRotateCameraRect = null

            mOnStageStudentViewList.remove(onStageStudentViewTriple)

            mOnStageLayout?.switchToGrid(onStageState)
        }
    }

    fun getMOnStageTeacherView(): CSingleUserLayout? {
        return mOnStageTeacherView
    }

    fun getMOnStageTeacherRect(): Rect? {
        return mOnStageTeacherRect
    }

    // region teacher on stage view management

    fun relocateTeacherView(toHere: Boolean, teacherView: CSingleUserLayout?) {
        // A teacher view is accepted only while none is on stage, and it is centred as a square
        // 1.5 times the single-user list width.
        if (toHere) {
            if (this.mOnStageTeacherView == null && teacherView != null) {
                this.mOnStageTeacherView = teacherView
                //这里是一个特殊的view
                this.mOnStageTeacherView?.tag = 90002

                // On a 1000 x 600 screen with a side of 150, the rect is (425, 225, 575, 375).
                var teacherViewInitSize = (SCDrawingDefines.singleUserListLayoutWidth * 1.5).toInt()

                var teacherViewParam = RelativeLayout.LayoutParams(teacherViewInitSize, teacherViewInitSize)
                teacherViewParam.topMargin = (mVisibleSize.height / 2) - (teacherViewInitSize / 2)
                teacherViewParam.leftMargin = (mVisibleSize.width / 2) - (teacherViewInitSize / 2)

                this.mOnStageTeacherView?.layoutParams = teacherViewParam

                val teacherLayoutLeft = mVisibleSize.width / 2 - (teacherViewInitSize / 2)
                val teacherLayoutTop = mVisibleSize.height / 2 - (teacherViewInitSize / 2)
                val teacherLayoutRight = (mVisibleSize.width / 2) + (teacherViewInitSize / 2)
                val teacherLayoutBottom = (mVisibleSize.height / 2) + (teacherViewInitSize / 2)
                this.mOnStageTeacherRect = Rect(teacherLayoutLeft, teacherLayoutTop, teacherLayoutRight, teacherLayoutBottom)
                mOnStageLayout?.addTeacherViewToHere(this.mOnStageTeacherView!!, mOnStageTeacherRect!!)
            }
        } else {
            // Removing the teacher clears both the view and its rect, so isInTeacherView stops
            // matching.
            this.mOnStageTeacherView?.let { onStageView ->
                mOnStageLayout?.removeTeacherViewFromHere(onStageView)
                this.mOnStageTeacherView = null
                this.mOnStageTeacherRect = null
            }
        }

        // reallySelectIsToGridMode runs whether or not anything changed.
        mOnStageLayout?.reallySelectIsToGridMode()
    }

    /**
     * Edges do not count: with rect (425, 225, 575, 375), x 425 is outside. Without a teacher view
     * the result is false.
     */
    private fun isInTeacherView(xOffset: Int, yOffset: Int): Boolean {
        if (mOnStageTeacherView != null) {

            mOnStageTeacherRect?.let {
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


    /**
     * The user must have an entry in the student list, compared by user id as a string, and the
     * point must be inside the area. Rect.contains includes the left and top edges but not the
     * right and bottom ones.
     */
    private fun isInMyselfRotateCameraView(xOffset: Int, yOffset: Int): Boolean {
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

    /**
     * Moves the teacher view by the touch delta. The top-left corner is clamped to the temporal
     * layout so the view stays inside it, and the new position is written as margins.
     */
    private fun moveTeacherOnStageView(touchData: CDrawTouchResponse) {
        if (mOnStageTeacherView != null && mOnStageTeacherRect != null) {
            mOnStageTeacherRect?.let { userRect ->

                userRect.offset(touchData.mOffsetMoveX, touchData.mOffsetMoveY)
                // The rect has already been offset without clamping, so a clamped move leaves it
                // out of step with the view until the posted sync below.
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
                // The maximum margins are the layout size minus the view's measured size.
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
                if (layoutParameters is ViewGroup.MarginLayoutParams) {
                    layoutParameters.topMargin = top
                    layoutParameters.leftMargin = left
                    mOnStageTeacherView!!.layoutParams = layoutParameters
                }

                // After layout the rect is copied from the view's actual edges, which brings hit
                // testing back in line with what is drawn.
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

    /**
     * Passes the horizontal move straight to the temporal layout, which owns the blackboard.
     */
    fun moveBlackboard(xOffset: Int) {

        mTemporalLayout.moveBlackboard(xOffset)
    }

    /**
     * Video card calls are passed to the temporal layout that hosts the card.
     */
    fun removeVideoCard() {
        mTemporalLayout.removeVideoCard()
    }

    fun pauseVideoCard(action: ActionVideoCardPlayStatus) {
        mTemporalLayout.pauseVideoCard(action)
    }

    /**
     * The heartbeat count is passed through unchanged with the play status.
     */
    fun updateVideoCard(action: ActionVideoCardPlayStatus, receivedVideoCardHeartbeatTimes: Long) {
        mTemporalLayout.updateVideoCard(action, receivedVideoCardHeartbeatTimes)
    }

    fun getVideoCard(): LiveClassVideoPlayer? {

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

    /**
     * PPT animations are added to the background layout, beneath the drawing layers.
     */
    fun addPPTAnimation(action: ActionVideoCardPlayStatus) {
        mBackImageLayout.addAnimationView(action)
    }
}
