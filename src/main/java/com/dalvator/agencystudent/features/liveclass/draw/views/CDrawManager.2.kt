package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.util.Size
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.dalvator.agencystudent.features.liveclass.data.BlackboardManager
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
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
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCDrawFacility
import com.dalvator.agencystudent.features.liveclass.draw.interface_.SCDrawDataSourceInterface
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout.IDrawingViewCallback
import com.dalvator.agencystudent.features.liveclass.views.LiveClassOnStageDragLayout
import com.dalvator.common.extensions.adjustSize

class CDrawManager {
    private lateinit var mHoldingLayout: DrawingViewLayout
    private lateinit var mScrollLayout: RelativeLayout
    private lateinit var mScrollBoard: ScrollView
    private lateinit var mBackImageLayout: SCDrawBackgroundLayout
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout

    private lateinit var mTouchView: CDrawTouchView
    private lateinit var mOnStageLayout: LiveClassOnStageDragLayout
    private lateinit var mTemporalLayout: CDrawTemporalLayout
    private lateinit var mTemporalSketchDrawBoard: CDrawTemporalView
    private lateinit var mMainSketchDrawBoard: CDrawSketchView
    private lateinit var mLiveClassCallback: IDrawingViewCallback

    private var mNeedReportDrawStatus = false
    private var mMaterialID: Long = 0
    private var mPageNum: Int = 0
    lateinit var mDataSource: SCDrawDataSourceInterface

    private var mInitMaterial: Boolean = false

    private var mArrayOfPendingDrawingActions = ArrayList<SCDrawingAction>()
    private var mDrawFacility = SCDrawFacility()
    private var mPageSet = DrawingPageSet()
    private var mCurPageKey: String = ""

    /**
     * This reads the scroll position each time it is called. It must not be called before init has
     * set mScrollBoard.
     */
    val curSendTopOffset: () -> Int = { mScrollBoard.scrollY }

    private lateinit var mVisibleSize: Size
    private lateinit var mNeedVisibleSize: Size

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
        // Both sizes start equal; mNeedVisibleSize is a separate field so it can differ from the
        // visible size later.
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

        // The page set is handed to the data source before the size and position setup below. The
        // data source works with this same DrawingPageSet instance.
        dataSource.setup(mPageSet)
        this.mDataSource = dataSource

        // Everything that scrolls is sized to twice the visible height, so the board can scroll by
        // up to one visible screen.
        adjustSize(this.mScrollLayout, mVisibleSize.width, mVisibleSize.height * 2)
        adjustSize(this.mBackImageLayout, mVisibleSize.width, mVisibleSize.height * 2)
        adjustSize(this.mMainSketchDrawBoard, mVisibleSize.width, mVisibleSize.height * 2)
        adjustSize(this.mForegroundImageLayout, mVisibleSize.width, mVisibleSize.height * 2)

        repositionTemporalDrawing(0, 0)

    }


    fun enqueueDrawAction(drawAction: SCDrawingAction) {
        mArrayOfPendingDrawingActions.add(drawAction)
        // The action is only queued here; drawing happens later on the main thread, one batch per
        // save point.
        getMainThreadHandler().post { this.executePendingDrawing() }
    }

    fun enqueueDrawAction(drawActions: ArrayList<SCDrawingAction>) {
        // Actions of draw type 2 are handled at once, outside the queue. Only the other actions
        // wait for the main-thread pass, and they keep their relative order.
        val reserveList = drawActions.filter { it.isDrawType(2) }
        if (reserveList.isNotEmpty()) {
            executeReserveDrawing(reserveList)
        }
        val otherActions = drawActions.filter { !it.isDrawType(2) }
        if (otherActions.isNotEmpty()) {
            mArrayOfPendingDrawingActions.addAll(otherActions)
            getMainThreadHandler().post { this.executePendingDrawing() }
        }
    }

    /**
     * A page turn is always queued after the material selection, because selecting a material
     * resets mPageNum to 0.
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
        // Only lines, circles and topped-up image cuts are stored here. Image draws and all other
        // types are ignored on this path and never reach the pending queue.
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
                    // Cuts without mIsTopUp are dropped, because they are filtered out of the
                    // pending queue as well.
                    if (it.mIsTopUp) {
                        BlackboardManager.getInstance().put(it)
                    }
                }
            }
        }
    }

    // 取队列中的一批指令，遇到下一个保存点（首个除外）为止，执行后从队列移除
    private fun executePendingDrawing() {
        // Drawing waits until mInitMaterial is set; until then actions stay queued and the retry
        // below keeps polling every 6 ms.
        if (mArrayOfPendingDrawingActions.size > 0 && mInitMaterial) {
            val actions = ArrayList<SCDrawingAction>()

            var actionIndex = -1

            for (i in mArrayOfPendingDrawingActions.indices) {
                // A batch ends just before the next SCDrawingActionSave, but a save at index 0 is
                // taken into the batch, so each save starts a new batch. For a queue of [Save,
                // Line, Line, Save, Line], the first pass takes the first three actions.
                if (!(i == 0 || mArrayOfPendingDrawingActions[i] !is SCDrawingActionSave)) {
                    break
                }
                actionIndex = i
                // SCDrawingActionNone entries are counted as consumed and removed from the queue,
                // but never drawn.
                if (mArrayOfPendingDrawingActions[i] !is SCDrawingActionNone) {
                    actions.add(mArrayOfPendingDrawingActions[i])
                }
            }

            // actionIndex holds the last index taken, so adding one turns it into the count of
            // entries to remove from the front of the queue.
            ++actionIndex
            repeat(actionIndex) {
                mArrayOfPendingDrawingActions.removeAt(0)
            }

            if (actions.size > 0) {
                batchProcessActions(actions)
            }
        }

        // Anything left, whether the rest after a save point or everything while not yet
        // initialised, is retried on the main thread after 6 ms.
        if (mArrayOfPendingDrawingActions.size > 0) {
            getMainThreadHandler().postDelayed({ executePendingDrawing() }, 6)
        }
    }

    private fun batchProcessActions(drawActions: ArrayList<SCDrawingAction>) {
        // The report starts at level 0. A page turn or up/down move raises it to 1 and a material
        // change to 2. Later actions can lower it again, so the last such action in the batch sets
        // the level.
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
            clientStatusInfo.mCurPageNum = mPageSet.getPageOrder(mCurPageKey)
            mLiveClassCallback.onDrawStatusReport(clientStatusInfo)
        }
    }

    // 材料不一致时，先切换材料并翻到对应页面
    private fun adjustMaterialOrPage(drawAction: SCDrawingAction) {
        // This only runs when the material differs from the current one. An action on the current
        // material but a different page is not turned to here.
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

    private fun internalSelectMaterial(drawSelectMaterial: SCDrawingActionSelectMaterial) {
        // A material ID of 0 is ignored: it is not relayed, and the current material and page are
        // left unchanged.
        if (drawSelectMaterial.mMaterialID == 0L) {
            return
        }
        // The action is relayed before the local state changes, so the relay still sees the
        // previous mMaterialID.
        mDataSource.relayDrawAction(drawSelectMaterial)

        mMaterialID = drawSelectMaterial.mMaterialID
        // Every new material starts at page 0 until a turn-page action moves it.
        mPageNum = 0
        mDataSource.changeDataMaterial(mMaterialID)
    }
}
