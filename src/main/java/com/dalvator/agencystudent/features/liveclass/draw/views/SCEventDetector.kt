/*
 * Sorts a touch stream on a drawing surface into single-finger line drawing or a two-finger
 * control gesture: a free pan, a left/right flick or a pinch zoom. Each MotionEvent goes to
 * analyzeEvent, which sets the starting mode on ACTION_DOWN and passes two-finger moves to
 * analyzeMultiTouch. That method fixes the swipe direction from how far pointer 0 has moved from
 * its first two-finger position, and from the angle between the paths of the two pointers. State
 * persists across calls, so init clears mode, direction and scale between gestures. During a zoom,
 * each result carries the scale change since the previous event and an anchor point.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.graphics.PointF
import android.view.MotionEvent
import com.dalvator.agencystudent.core.config.AppConfig
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Left/right flick detection runs only when this flag is true.
 */
class SCEventDetector(private val mIsDetectLeftRightEnable: Boolean = AppConfig.isSuperDeveloper) {
    /**
     * Wall-clock time of ACTION_DOWN in milliseconds, used for the time limits in both
     * analyzeEvent and analyzeMultiTouch.
     */
    var mTimeStampFirstTouch: Long = 0
    /**
     * Zero means two pointers have not been recorded yet; otherwise it is the start time for the
     * flick velocity.
     */
    private var mTimeStampFirstMultiTouch: Long = 0
    /**
     * Starting positions of pointers 0 and 1, the origin for movement deltas and angles and for
     * the zoom anchor.
     */
    var mFirstMultiTouch0 = PointF(0f, 0f)
    var mFirstMultiTouch1 = PointF(0f, 0f)
    /**
     * Updated only while a zoom has valid spans, so each zoom scale is relative to the previous
     * event rather than to the start.
     */
    var mLastMultiTouch0 = PointF(0f, 0f)
    var mLastMultiTouch1 = PointF(0f, 0f)
    /**
     * Must be set by the caller; integer divisions of these give pixel thresholds, e.g. width 1080
     * gives 1080/200 = 5 px.
     */
    var mTouchAreaWidth: Int = 0
    var mTouchAreaHeight: Int = 0
    var mEventMode = 0
    var mSwipeDirection = SWIPE_DIRECTION_UNKNOWN
    var mZoomScale = 1.0f
    var mDeltaX = 0f
    var mDeltaY = 0f


    fun init() {
        mTimeStampFirstTouch = 0
        mFirstMultiTouch0.set(0f, 0f)
        mFirstMultiTouch1.set(0f, 0f)
        mTimeStampFirstMultiTouch = 0
        mEventMode = 0
        mSwipeDirection = SWIPE_DIRECTION_UNKNOWN
        mZoomScale = 1.0f
        mDeltaX = 0f
        mDeltaY = 0f
    }


    fun analyzeEvent(event: MotionEvent): SCEventResult {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if(event.pointerCount<2) {
                    mEventMode = DRAW_MODE_DRAW_LINE
                }
                else {
                    mFirstMultiTouch0.set(event.getX(0), event.getY(0))
                    mFirstMultiTouch1.set(event.getX(1), event.getY(1))
                    mLastMultiTouch0.set(event.getX(0), event.getY(0))
                    mLastMultiTouch1.set(event.getX(1), event.getY(1))
                    mTimeStampFirstMultiTouch=System.currentTimeMillis()
                    mEventMode = DRAW_MODE_CONTROL_SWIPE
                }

                mTimeStampFirstTouch = System.currentTimeMillis()
            }

            MotionEvent.ACTION_MOVE -> {
                if (mEventMode == DRAW_MODE_DRAW_LINE) {

                    // With one finger down, the two-finger record is cleared so that a later
                    // second finger starts a new baseline.
                    if(event.pointerCount == 1) {
                        mFirstMultiTouch0.set(0f, 0f)
                        mFirstMultiTouch1.set(0f, 0f)
                        mTimeStampFirstMultiTouch = 0
                    }
                    else {
                        val timecurr = System.currentTimeMillis()

                        // A second finger is analyzed only while under 300 ms have passed since
                        // ACTION_DOWN; after that the stroke stays in line drawing.
                        if (mTimeStampFirstMultiTouch!=0.toLong()) {
                            if (timecurr - mTimeStampFirstTouch < DRAW_SINGLE_TOUCH_THRESHOLD) {
                                analyzeMultiTouch(event)
                            }

                        }
                        else {
                            // The first two-finger sample only records the baseline, and analysis
                            // begins on the next move.
                            mFirstMultiTouch0.set(event.getX(0), event.getY(0))
                            mFirstMultiTouch1.set(event.getX(1), event.getY(1))
                            mLastMultiTouch0.set(event.getX(0), event.getY(0))
                            mLastMultiTouch1.set(event.getX(1), event.getY(1))
                            mTimeStampFirstMultiTouch = timecurr
                        }
                    }

                }
                else {
                    // In control mode every move is analyzed, and analyzeMultiTouch returns early
                    // once a direction is final.
                    analyzeMultiTouch(event)
                }

            }
        }


        var anchor_x=0f
        var anchor_y=0f
        if ((mEventMode == DRAW_MODE_CONTROL_SWIPE) && (mSwipeDirection == SWIPE_DIRECTION_ZOOM) && (event.pointerCount >=2)) {


            // len0 is the span at the previous event and len1 the current span, e.g. 200 px then
            // 220 px gives a scale of 1.1.
            val len0 = sqrt( ((mLastMultiTouch0.x-mLastMultiTouch1.x)*(mLastMultiTouch0.x-mLastMultiTouch1.x)) + ((mLastMultiTouch0.y-mLastMultiTouch1.y)*(mLastMultiTouch0.y-mLastMultiTouch1.y)) )
            val len1 = sqrt( ((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))) + ((event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1))) )


            // Spans of 0.1 px or less would make the ratio meaningless, so the scale falls back to
            // 1.
            if ((len0 > 0.1) && (len1 > 0.1)) {
                mZoomScale = len1 / len0
                mLastMultiTouch0.set(event.getX(0), event.getY(0))
                mLastMultiTouch1.set(event.getX(1), event.getY(1))
            }
            else {
                mZoomScale = 1.0f
            }
            // The anchor is the midpoint of the first two-finger positions and stays fixed for the
            // whole pinch.
            anchor_x = (mFirstMultiTouch0.x+mFirstMultiTouch1.x)/2
            anchor_y = (mFirstMultiTouch0.y+mFirstMultiTouch1.y)/2
        }

        return SCEventResult(mEventMode, mSwipeDirection, mZoomScale, mDeltaX, mDeltaY, anchor_x, anchor_y)
    }


    private fun analyzeMultiTouch(event: MotionEvent) {
        if (event.pointerCount<2) {
            return
        }

        val timecurr = System.currentTimeMillis()


        if (mEventMode == DRAW_MODE_CONTROL_SWIPE) {
            // Left, right and zoom are final; a pan can still be upgraded, but only within 300*2/3
            // = 200 ms of ACTION_DOWN.
            if ((mSwipeDirection==SWIPE_DIRECTION_LEFT) || (mSwipeDirection==SWIPE_DIRECTION_RIGHT) || (mSwipeDirection==SWIPE_DIRECTION_ZOOM)) {
                return
            }

            if (mSwipeDirection==SWIPE_DIRECTION_UP_DOWN_LEFT_RIGHT) {
                if (timecurr - mTimeStampFirstTouch > (DRAW_SINGLE_TOUCH_THRESHOLD * 2 / 3)) {
                    return
                }
            }
        }

        // Only pointer 0's displacement is measured for distance checks.
        var deltaX0 = abs(event.getX(0) - mFirstMultiTouch0.x)
        var deltaY0 = abs(event.getY(0) - mFirstMultiTouch0.y)

        if ((deltaX0 >= (mTouchAreaWidth / 200)) || (deltaY0 > (mTouchAreaHeight / 120))) {
            // angle between the movement directions of the two fingers; a wide angle means a pinch
            var radian =
                        atan2(event.getY(0) - mFirstMultiTouch0.y, event.getX(0) - mFirstMultiTouch0.x) -
                        atan2(event.getY(1) - mFirstMultiTouch1.y, event.getX(1) - mFirstMultiTouch1.x)

            // Wrapping into [-π, π] and then taking abs gives 0..π: fingers moving right and left
            // give π (zoom), and parallel moves give about 0.
            if (radian > Math.PI) {
                radian -= (2 * Math.PI).toFloat()
            }
            else if (radian < -Math.PI) {
                radian += (2 * Math.PI).toFloat()
            }
            radian = abs(radian)

            if (radian > (Math.PI / 3.0f)) {
                mEventMode = DRAW_MODE_CONTROL_SWIPE
                mSwipeDirection = SWIPE_DIRECTION_ZOOM
            }
        }

        // Horizontal dominance means deltaX is at least twice deltaY and at least width/100, which
        // is 10 px at width 1080.
        if ( (mIsDetectLeftRightEnable) && ((mSwipeDirection != SWIPE_DIRECTION_ZOOM) && (deltaX0 >= deltaY0*2) && (deltaX0 >= mTouchAreaWidth / 100)) ) {
            val dist_move = deltaX0/mTouchAreaWidth
            // Velocity is in screen widths per second, e.g. 0.2 width in 0.15 s is 1.33, which
            // passes the 1.0 and 0.16 rule.
            val velocity = (dist_move / ( (timecurr - mTimeStampFirstMultiTouch).toFloat()/(1000.toFloat()) )).toDouble()

            if (   ((velocity > 1.6) && (dist_move>0.1))
                || ((velocity > 1.0) && (dist_move>0.16))
                || ((velocity > 0.8) && (dist_move>0.2))
            ) {
                mEventMode = DRAW_MODE_CONTROL_SWIPE
                // event.x is pointer 0's x, so its sign against the start sets the direction.
                if (event.x > mFirstMultiTouch0.x) {
                    mSwipeDirection = SWIPE_DIRECTION_RIGHT
                }
                else {
                    mSwipeDirection = SWIPE_DIRECTION_LEFT
                }
            }
        }


        // Fallback pan needs width/150 horizontally (7 px at 1080) or height/100 vertically.
        if (mSwipeDirection == SWIPE_DIRECTION_UNKNOWN) {
            if ( (deltaX0 > mTouchAreaWidth/150) || (deltaY0 >= mTouchAreaHeight/100) ) {
                mEventMode = DRAW_MODE_CONTROL_SWIPE
                mSwipeDirection = SWIPE_DIRECTION_UP_DOWN_LEFT_RIGHT
            }
        }
     }



    /**
     * The result is a snapshot of the detector's fields, and the anchors stay 0 unless a zoom was
     * computed.
     */
    data class SCEventResult(
        val mEventMode: Int,
        val mSwipeDirection: Int,
        val mZoomScale: Float,
        val mDeltaX: Float,
        val mDeltaY: Float,
        val mAnchorPointX: Float,
        val mAnchorPointY: Float
    )

    companion object {
        const val EVENT_TOUCH_DOWN = 0
        const val EVENT_TOUCH_MOVE = 1
        const val EVENT_TOUCH_UP = 2
        const val EVENT_TOUCH_NONE = -1

        const val DRAW_MODE_DRAW_LINE = 0
        const val DRAW_MODE_CONTROL_SWIPE = 1

        const val SWIPE_DIRECTION_UNKNOWN = 100
        const val SWIPE_DIRECTION_UP_DOWN_LEFT_RIGHT = 101
        const val SWIPE_DIRECTION_LEFT = 102
        const val SWIPE_DIRECTION_RIGHT = 103
        const val SWIPE_DIRECTION_ZOOM = 104

        /**
         * Milliseconds, compared with differences of System.currentTimeMillis.
         */
        const val DRAW_SINGLE_TOUCH_THRESHOLD = 300
        const val SWIPE_MODE_FIX_THRESHOLD = 200
    }
}
