/*
 * Records path segments as typed point lists instead of drawing them, so a stroke can later be
 * replayed onto a Path forwards or backwards. Each add method stores copies of the segment's start
 * point (the previous end, held in lastPoint) plus its control and end points, then moves
 * lastPoint to the new end. formClosePath turns one stored segment back into a Path call, and
 * addCPath and copySet move the records between instances.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Path
import android.graphics.PointF

class CPath : Path() {
    data class CPathDrawAction(
        var mType: Int,//0 moveTo, 1 lineTo, 2 quadTo, 3 cubicTo
        var cPoints: ArrayList<PointF>
    ) {
        /**
         * Emits this segment onto path, which must already sit at the opposite end: forward ends
         * at the last point, while reverse ends at cPoints[0] with the control points in reverse
         * order. For a line from (0,0) to (5,5), forward calls lineTo(5,5) and reverse calls
         * lineTo(0,0). Type 0 and unknown types emit nothing.
         */
        fun formClosePath(path: Path, reverseOrder: Boolean = false) {
            when (mType) {
                1 -> {
                    if (reverseOrder) {
                        path.lineTo(cPoints[0].x, cPoints[0].y)
                    } else {
                        path.lineTo(cPoints[1].x, cPoints[1].y)
                    }
                }
                2 -> {
                    if (reverseOrder) {
                        path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[0].x, cPoints[0].y)
                    } else {
                        path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[2].x, cPoints[2].y)
                    }
                }
                3 -> {
                    if (reverseOrder) {
                        path.cubicTo(
                            cPoints[2].x,
                            cPoints[2].y,
                            cPoints[1].x,
                            cPoints[1].y,
                            cPoints[0].x,
                            cPoints[0].y
                        )
                    } else {
                        path.cubicTo(
                            cPoints[1].x,
                            cPoints[1].y,
                            cPoints[2].x,
                            cPoints[2].y,
                            cPoints[3].x,
                            cPoints[3].y
                        )
                    }
                }
            }
        }
    }

    fun clear() {
        lastPoint = PointF(0f, 0f)
        mDrawArray.clear()
    }

    /**
     * Updated in place with set, so the add methods copy it into a new PointF before storing it as
     * a segment start.
     */
    var lastPoint = PointF(0f, 0f)
    var mDrawArray = arrayListOf<CPathDrawAction>()

    fun moveTo(p: PointF) {
        mDrawArray.add(CPathDrawAction(0, arrayListOf(PointF(p.x, p.y))))
        lastPoint.set(p)
    }

    fun lineTo(p: PointF) {
        mDrawArray.add(CPathDrawAction(1, arrayListOf(PointF(lastPoint.x, lastPoint.y), PointF(p.x, p.y))))
        lastPoint.set(p)
    }

    fun quadTo(c: PointF, p: PointF) {
        mDrawArray.add(
            CPathDrawAction(
                2,
                arrayListOf(PointF(lastPoint.x, lastPoint.y), PointF(c.x, c.y), PointF(p.x, p.y))
            )
        )
        lastPoint.set(p)
    }

    fun cubicTo(c1: PointF, c2: PointF, p: PointF) {
        mDrawArray.add(
            CPathDrawAction(
                3,
                arrayListOf(
                    PointF(lastPoint.x, lastPoint.y),
                    PointF(c1.x, c1.y),
                    PointF(c2.x, c2.y),
                    PointF(p.x, p.y)
                )
            )
        )
        lastPoint.set(p)
    }

    /**
     * Appends the other path's records by reference, so the same action objects end up in both
     * lists; with one action or fewer, nothing is added and lastPoint stays.
     */
    fun addCPath(src: CPath) {
        // the first action of src is its moveTo and is skipped
        if (src.mDrawArray.size > 1) {
            for (i in 1..src.mDrawArray.size - 1) {
                val draw = src.mDrawArray[i]
                mDrawArray.add(draw)
            }
            lastPoint.set(src.lastPoint)
        }
    }

    /**
     * Shallow copy: the actions are shared with src, not duplicated.
     */
    fun copySet(src: CPath) {
        if (this === src) return
        lastPoint.set(src.lastPoint)
        mDrawArray.clear()
        mDrawArray.addAll(src.mDrawArray)
    }
}
