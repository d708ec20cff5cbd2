/*
 * Turns raw touch events into drawing or page-navigation commands for a CDrawManager. init must
 * run before the first event, since it sets the lateinit manager and builds the SCEventDetector
 * sized to the visible drawing area. Each event goes through the detector, which classifies it as
 * a drawn line or a control swipe; the touch mode then decides whether points go to
 * touchPointAnalysis or become pans and pinch zooms. The id of the first pointer and its last
 * position are kept across events, so that only that finger draws and pan deltas can be computed.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.dalvator.agencystudent.features.liveclass.LiveClassBehaviorManager
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines

class CDrawTouchView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var mLiveClassCallback: DrawingViewLayout.IDrawingViewCallback? = null
    /**
     * Set through setTouchDetectMode; only the three companion constants lead to any action.
     */
    private var mTouchDetectMode: Int = TOUCH_MODE_OFF
    private lateinit var mDrawManager: CDrawManager

    private val mBufferPath = ArrayList<Point>()
    /**
     * Its state spans one gesture and is reset by init on ACTION_UP.
     */
    private lateinit var mEventDetector: SCEventDetector

    /**
     * Last position of the first pointer, used as the previous point when computing pan deltas.
     */
    private var mLastX = 0
    private var mLastY = 0
    private var mIDofFirstTouchPointer: Int = 0

    fun init(drawManager: CDrawManager, liveClassCallback: DrawingViewLayout.IDrawingViewCallback) {
        mDrawManager = drawManager
        mLiveClassCallback = liveClassCallback

        mEventDetector = SCEventDetector()
        mEventDetector.init()
        mEventDetector.mTouchAreaWidth = SCDrawingDefines.visibleDrawingWidth
        mEventDetector.mTouchAreaHeight = SCDrawingDefines.visibleDrawingHeight
    }

    fun setTouchDetectMode(mode: Int) {
        mTouchDetectMode = mode
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Runs for every touch before the mode check, so even ignored events close the network
        // quality window.
        LiveClassBehaviorManager.closeNetworkQualityWindow("")
        // Any mode other than OFF, ZOOMVIEW or DRAW consumes the event without doing anything.
        if (mTouchDetectMode == TOUCH_MODE_OFF
                || TOUCH_MODE_ZOOMVIEW == mTouchDetectMode
                || TOUCH_MODE_DRAW == mTouchDetectMode
        ) {
        } else {
            return true
        }

        val ct = System.currentTimeMillis()

        // event.action is compared without masking, so pointer-down and pointer-up events of extra
        // fingers carry index bits and match none of these branches; they only reach the
        // last-position update below.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val result = mEventDetector.analyzeEvent(event)
                // The first finger's id is recorded here; later moves and ups are honoured only
                // while that finger is still pointer 0.
                mIDofFirstTouchPointer = event.getPointerId(0)
                if (mTouchDetectMode == TOUCH_MODE_OFF
                        || TOUCH_MODE_DRAW == mTouchDetectMode) {
                    // OFF behaves like DRAW here, while a down in ZOOMVIEW sends nothing.
                    if (result.mEventMode == SCEventDetector.DRAW_MODE_DRAW_LINE) {
                        // Each phase is stamped with the same event time ct.
                        mDrawManager.touchPointAnalysis(event.getX(0), event.getY(0), SCEventDetector.EVENT_TOUCH_DOWN, ct)
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val result = mEventDetector.analyzeEvent(event)
                if (result.mEventMode == SCEventDetector.DRAW_MODE_DRAW_LINE && event.getPointerId(0) == mIDofFirstTouchPointer) {
                    if (mTouchDetectMode == TOUCH_MODE_OFF
                            || TOUCH_MODE_DRAW == mTouchDetectMode) {
                        mDrawManager.touchPointAnalysis(event.getX(0), event.getY(0), SCEventDetector.EVENT_TOUCH_MOVE, ct)
                    } else if (TOUCH_MODE_ZOOMVIEW == mTouchDetectMode) {
                        // A single-finger drag in ZOOMVIEW pans the page: with last x 300 and
                        // current x 280 the delta passed is 20.
                        mDrawManager.internalMoveWithinPage(mLastX - event.x.toInt(), mLastY - event.y.toInt())
                    }
                }

                // Two-finger gestures act only in ZOOMVIEW and only when the detector reports a
                // control swipe.
                if (TOUCH_MODE_ZOOMVIEW == mTouchDetectMode && result.mEventMode == SCEventDetector.DRAW_MODE_CONTROL_SWIPE && event.pointerCount > 1) {
                    if (result.mSwipeDirection == SCEventDetector.SWIPE_DIRECTION_UP_DOWN_LEFT_RIGHT) {
                        // this is for internal movement within page
                        if (event.getPointerId(0) == mIDofFirstTouchPointer) {
                            mDrawManager.internalMoveWithinPage(mLastX - event.x.toInt(), mLastY - event.y.toInt())
                        }
                    } else if (result.mSwipeDirection == SCEventDetector.SWIPE_DIRECTION_ZOOM) {
                        // pinch zoom
                        val scale = (result.mZoomScale * 1000000).toInt()
                        mDrawManager.internalZoom(scale, result.mAnchorPointX.toInt(), result.mAnchorPointY.toInt())
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val result = mEventDetector.analyzeEvent(event)
                if (mTouchDetectMode == TOUCH_MODE_OFF || TOUCH_MODE_DRAW == mTouchDetectMode) {
                    if (result.mEventMode == SCEventDetector.DRAW_MODE_DRAW_LINE && event.getPointerId(0) == mIDofFirstTouchPointer) {
                        mDrawManager.touchPointAnalysis(event.getX(0), event.getY(0), SCEventDetector.EVENT_TOUCH_UP, ct)
                    }
                }
                // Resetting the detector after every up means each new gesture is analysed from a
                // clean state.
                mEventDetector.init()
            }
        }
        // Position is tracked only while pointer 0 is still the first finger, so once that finger
        // lifts, mLastX and mLastY stop updating.
        if (event.getPointerId(0) == mIDofFirstTouchPointer) {
            mLastX = event.x.toInt()
            mLastY = event.y.toInt()
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }

    companion object {
        const val TOUCH_MODE_OFF = 0
        const val TOUCH_MODE_DRAW = 1
        const val TOUCH_MODE_ZOOMVIEW = 2

        private const val DRAW_POINT_SEND_SIZE = 3
    }
}
