/*
 * Builds a stroke as a Path from raw points kept in the inherited mOriginPath. reBezier smooths
 * curved strokes into three sub-paths: a straight head, quadratic curves through point midpoints,
 * and a straight tail. addPathEx joins later segments of the same stroke by computing only the
 * bridge between this stroke's end control points and the new one's start control points, unless
 * too few points force a full rebuild. The new... methods copy the points with moved or rescaled
 * coordinates and run initPath on a fresh instance.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Path
import android.graphics.PointF
import android.util.Size

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.common.utils.Logger

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SCPathLine(override val opt: SCBrushOpt, override val pathId: Long, val startTm: Int, val seq: Int, var lastTm: Int, val isStraight: Boolean = true, var firtSeq: Int = -1, var lastSeq: Int = -1, var toFill: Int = 0) : SCPath(pathId = pathId, opt = opt) {

    /**
     * Head, middle and tail are kept apart so addPathEx can extend the middle and replace the tail
     * without redoing the head.
     */
    private val mPath0: Path = Path()
    private val mPath1: Path = Path()
    private val mPath2: Path = Path()

    /**
     * The stroke's first and last points, used as control points when another segment is joined
     * on.
     */
    private val startPts = arrayListOf<SCPointWF>()
    private val endPts = arrayListOf<SCPointWF>()

    /**
     * A null list is ignored. Curved strokes append copies to mOriginPath, widen minY/maxY one
     * pixel around each y, then rebuild. mOriginPath must not end up empty, because reBezier reads
     * its first point.
     */
    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        if (pointList != null) {
            if (isBezierAble()) {
                pointList.onEach {
                    this@SCPathLine.mOriginPath.add(SCPointWF(it.x, it.y, visibleWidth = it.visibleWidth, visibleHeight = it.visibleHeight))
                    lastX = it.x
                    lastY = it.y
                    minY = min(lastY.toInt() - 1, minY)
                    maxY = max(lastY.toInt() + 1, maxY)
                }
                reBezier()
            } else {
                super.initPath(pointList)
            }
        }
    }

    fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPath {
        val path = SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firtSeq, lastSeq, toFill)
        val origin = arrayListOf<SCPointWF>()
        var widthZoomScale = 0f
        // The ratio comes from the first point's visibleWidth and is reused for every point. For
        // example, point (100, 100) going from width 1000 to 500, with offsets 10, maps to (60,
        // 55).
        mOriginPath.onEach {
            if (widthZoomScale == 0f) {
                //需要近似
                widthZoomScale = needSize.width * 1f / it.visibleWidth
            }
            origin.add(SCPointWF(
                    it.x * zoomScale * widthZoomScale + xOffset, (it.y + yOffset) * zoomScale * widthZoomScale,
                    visibleWidth = needSize.width, visibleHeight = needSize.height))
        }
        path.initPath(origin)
        return path
    }

    fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathLine {
        val line = SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firtSeq, lastSeq, toFill)
        val origin = arrayListOf<SCPointWF>()
        mOriginPath.onEach {
            origin.add(SCPointWF(
                    (it.x + xOffset) * zoomScale, (it.y + yOffset) * zoomScale,
                    visibleWidth = it.visibleWidth, visibleHeight = it.visibleHeight))
        }
        line.initPath(origin)
        return line
    }

    fun newPathWithNeedSize(needSize: Size): SCPathLine {
        val path = SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firtSeq, lastSeq, toFill)
        val origin = arrayListOf<SCPointWF>()
        var widthZoomScale = 0f
        // Uses the same first-point ratio as newPath but no offset or zoom. The copy then refers
        // to needSize.
        mOriginPath.onEach {
            if (widthZoomScale == 0f) {
                //需要近似
                widthZoomScale = needSize.width * 1f / it.visibleWidth
            }
            origin.add(SCPointWF(
                    it.x * widthZoomScale, it.y * widthZoomScale,
                    visibleWidth = needSize.width, visibleHeight = needSize.height))
        }
        path.initPath(origin)
        return path
    }


    override fun isBezierAble(): Boolean {
        return !isStraight
    }

    fun isToFill() = toFill == 1

    /**
     * Only segments with the same stroke id and brush settings can be joined.
     */
    override fun isMergeAble(path: SCPath): Boolean {
        return path is SCPathLine &&
                pathId == path.pathId &&
                opt.isSameBrushOpt(path.opt)
    }

    /**
     * 前提 isMergeAble -> true
     */
    fun addPathEx(linePath: SCPathLine) {
        val ctrlPoints = arrayListOf<SCPointWF>()
        // Does nothing unless both strokes are curved and mergeable and linePath has points.
        if (isMergeAble(linePath) && isBezierAble() && linePath.isBezierAble() && linePath.mOriginPath.size > 0) {
            val thisSize = mOriginPath.size
            val sourceSize = linePath.mOriginPath.size

            // A Manhattan distance under 2 treats the first new point as a repeat of the last one,
            // so that point and its start control point are dropped. For example, (5,5) followed
            // by (6,5.5) gives 1.5.
            if (dist2F(mOriginPath.last(), linePath.mOriginPath.first()) < 2 && linePath.mOriginPath.size > 1) {
                this@SCPathLine.mOriginPath.addAll(linePath.mOriginPath.subList(1, linePath.mOriginPath.size))
                ctrlPoints.addAll(endPts)
                ctrlPoints.addAll(linePath.startPts.subList(1, linePath.startPts.size))
            } else {
                this@SCPathLine.mOriginPath.addAll(linePath.mOriginPath)
                ctrlPoints.addAll(endPts)
                ctrlPoints.addAll(linePath.startPts)
            }
            // A full rebuild runs when points are too few. For example, after reBezier endPts
            // holds 2, and a dropped repeat leaves 1 start point, so 3 control points force
            // reBezier.
            val needCalcAll = ctrlPoints.size < 4 || thisSize < 4 || (thisSize + sourceSize) < 7

            //修改自身位置信息
            lastX = linePath.lastX
            lastY = linePath.lastY
            lastSeq = linePath.lastSeq
            lastTm = linePath.lastTm

            if (this@SCPathLine.isBezierAble()) {
                if (needCalcAll) {
                    reBezier()
                } else {
                    //二次贝塞尔曲线
                    val tmpPath1 = Path()
                    val tmpPath2 = Path()
                    // Builds only the bridge; mPath0 stays as it is, so no head is needed.
                    this@SCPathLine.calcMiniCurve(ctrlPoints, null, tmpPath1, tmpPath2)
                    //添加tmp path1
                    this@SCPathLine.mPath1.addPath(tmpPath1)
                    this@SCPathLine.mPath1.addPath(linePath.mPath1)
                    //最后一段使用合并之后的线条的mPath2就行
                    if (2 == sourceSize) {
                        this@SCPathLine.mPath2.set(tmpPath2)
                    } else {
                        this@SCPathLine.mPath2.set(linePath.mPath2)
                    }
                    //更新尾部控制点信息
                    endPts.clear()
                    // Three end points are kept here, against two after reBezier. The merged size
                    // is at least 4, so this slice is valid.
                    endPts.addAll(this@SCPathLine.mOriginPath.subList(this@SCPathLine.mOriginPath.size - 3, this@SCPathLine.mOriginPath.size))
                    //更新path
                    reset()
                    addPath(mPath0)
                    addPath(mPath1)
                    addPath(mPath2)

                }
            } else {
                Logger.e("LiveBroadcast we shouldn't reach here. " + "this: " + isBezierAble() + "  linePath: " + linePath.isBezierAble())
                addPath(linePath)
            }
        }
    }

    /**
     * Returns without drawing for fewer than 3 points. For points A, B, C, path0 gets A to
     * mid(A,B), path1 a quadratic from mid(A,B) through B to mid(B,C), and path2 mid(B,C) to C.
     * Null head or tail paths are skipped.
     */
    private fun calcMiniCurve(pts: ArrayList<SCPointWF>, path0: Path?, path1: Path, path2: Path?) {
        if (pts.size < 3) {
            return
        }
        val lastMid = PointF(0f, 0f)
        val mid = PointF(0f, 0f)

        pts.onEachIndexed { index, scPoint ->
            if (index == 0) {
                path0?.moveTo(scPoint.x, scPoint.y)
                mid.set((scPoint.x + pts[index + 1].x) / 2, (scPoint.y + pts[index + 1].y) / 2)
                path0?.lineTo(mid.x, mid.y)
                path1.moveTo(mid.x, mid.y)
                lastMid.set(mid)
            } else if (index == pts.size - 1) {
                path2?.moveTo(lastMid.x, lastMid.y)
                path2?.lineTo(scPoint.x, scPoint.y)
            } else {
                mid.set((scPoint.x + pts[index + 1].x) / 2, (scPoint.y + pts[index + 1].y) / 2)
                path1.quadTo(scPoint.x, scPoint.y, mid.x, mid.y)
                lastMid.set(mid)
            }
        }
    }


    private fun reBezier() {
        this@SCPathLine.clear()
        // With two points or fewer, only the mPath0 polyline is drawn. mPath2 holds the same
        // polyline, which addPathEx may take as the tail, and both control lists get every point.
        if (mOriginPath.size < 3) {
            //直线，或虚假曲线
            mPath0.moveTo(mOriginPath[0].x, mOriginPath[0].y)
            mPath2.moveTo(mOriginPath[0].x, mOriginPath[0].y)
            for (index in 1 until mOriginPath.size) {
                mPath0.lineTo(mOriginPath[index].x, mOriginPath[index].y)
                mPath2.lineTo(mOriginPath[index].x, mOriginPath[index].y)
            }
            addPath(mPath0)
            this@SCPathLine.startPts.addAll(mOriginPath)
            this@SCPathLine.endPts.addAll(mOriginPath)
        } else {
            this@SCPathLine.calcMiniCurve(mOriginPath, mPath0, mPath1, mPath2)
            addPath(mPath0)
            addPath(mPath1)
            addPath(mPath2)
            // Two points at each end are saved for the next join.
            this@SCPathLine.startPts.addAll(mOriginPath.subList(0, 2))
            this@SCPathLine.endPts.addAll(mOriginPath.subList(mOriginPath.size - 2, mOriginPath.size))
        }
        this@SCPathLine.lastX = this@SCPathLine.mOriginPath.last().x
        this@SCPathLine.lastY = this@SCPathLine.mOriginPath.last().y
    }

    /**
     * Manhattan distance, |dx| + |dy|.
     */
    fun dist2F(p1: SCPointWF, p2: SCPointWF): Float {
        return (abs(p1.x - p2.x) + abs(p1.y - p2.y))
    }

    /**
     * mOriginPath is left intact so reBezier can redraw from it.
     */
    private fun clear() {
        this@SCPathLine.reset()
        this@SCPathLine.mPath0.reset()
        this@SCPathLine.mPath1.reset()
        this@SCPathLine.mPath2.reset()
        this@SCPathLine.startPts.clear()
        this@SCPathLine.endPts.clear()
    }
}
