/*
 * Builds a filled calligraphy stroke outline from sampled pen points. Each point goes by its cid
 * into one of up to four work lines, and each line is smoothed into a start segment, a midpoint
 * quadratic chain and an end segment. Pairs of lines (0 with 1, 2 with 3) are then stitched into a
 * closed start cap, a closed band and a closed end cap, all gathered on the even line of the pair.
 * initPath loads points and triggers the refit, and addPathEx appends a later chunk of the same
 * stroke by bridging curves rather than refitting everything. The newPath* methods build
 * transformed copies from the stored original points, and long bands are frozen into plain Path
 * objects so later closes only retrace newer segments.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Path
import android.graphics.PointF
import android.util.Size
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt

/**
 * Stroke drawn as mNumberOfLines edge lines taken in pairs; opt, pathId and the seq/time values
 * are passed unchanged into every copy, while addPathEx overwrites lastSeq with the appended
 * chunk's.
 */
open class SCPathCalligraphy(

    override  val opt: SCBrushOpt, override val pathId: Long, val startTm: Int, val seq: Int,
    var lastTm: Int,
    var firstSeq: Int = -1,
    var lastSeq: Int = -1,
    var mNumberOfLines: Int = 2

) : SCPath(opt, pathId) {

    var mMaxWidth = Float.MAX_VALUE
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one.
     */
    private var mMinWidth = Float.MIN_VALUE


    /**
     * Four fixed slots: a point's cid indexes this array directly, so cid must be 0..3, and only
     * the first mNumberOfLines slots are smoothed and paired as (0,1) and (2,3).
     */
    var mWorkLines: Array<CSubLine> = arrayOf(
        CSubLine(),
        CSubLine(),
        CSubLine(),
        CSubLine()
    )


    open fun newPath(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float = 1f,
        needSize: Size
    ): SCPathCalligraphy {
        // The copy shares opt and sequence/time metadata but starts with fresh work lines; all its
        // geometry comes from initPath below.
        val neWSCPathCalligraphy = SCPathCalligraphy(
            opt,
            pathId,
            startTm,
            seq,
            lastTm,
            firstSeq,
            lastSeq,
            mNumberOfLines
        )
        val initPointList = arrayListOf<SCPointWF>()
        var scale = 0f
        for (point in mOriginSCPointWFPath) {
            if (scale == 0f) {
                // The scale is taken once, from the first point, mapping its visibleWidth onto the
                // target width; it is only recomputed while it is still zero.
                scale = needSize.width.toFloat() / point.visibleWidth

            }
            // Example: zoom 2, needSize width 1000, visibleWidth 500 gives scale 2; point (10,20)
            // with offsets (5,5) becomes x = 5*2 + 10*2*2 = 50, y = (20+5)*2*2 = 100.
            val x = xOffset * zoomScale + (point.x * zoomScale) * scale
            val y = (point.y + yOffset) * zoomScale * scale
            // Time keeps only createTime modulo 10000 and scales it by zoom squared, e.g. 123456
            // at zoom 2 gives 3456*4 = 13824; force is multiplied and speed divided by zoom
            // squared.
            val time: Long = (point.createTime % 10000 * zoomScale * zoomScale).toLong()
            val speed: Float = point.speed / zoomScale / zoomScale

            // The new points report needSize as their visible size.
            val wf = SCPointWF(
                x, y, point.cid, point.force * zoomScale * zoomScale, time,
                speed, point.mode, needSize.width, needSize.height
            )
            initPointList.add(wf)
        }
        neWSCPathCalligraphy.initPath(initPointList)
        return neWSCPathCalligraphy

    }

    /**
     * Full refit: empties this outline and every active line's derived state, refits each line
     * from its raw points, leaves lastX/lastY at the end of the last non-empty line, then rebuilds
     * the outline of each pair.
     */
    private fun reBezier() {
        reset()

        for (i in 0 until mNumberOfLines) {
            mWorkLines[i].clear()
        }

        for (i in 0 until mNumberOfLines) {
            reBezierLine(mWorkLines[i])

            if (mWorkLines[i].mLine.size > 0) {
                lastX = mWorkLines[i].mLine.last().x
                lastY = mWorkLines[i].mLine.last().y
            }
        }

        for (i in 0 until mNumberOfLines step 2) {
            finalClosePath(mWorkLines[i], mWorkLines[i + 1], mWorkLines[i])
        }

    }


    /**
     * With three or more points the line gets a start segment, a midpoint quadratic chain and an
     * end segment from calcMiniCurve, and its first two and last two points are kept for later
     * bridging in addPathExSingleLine.
     */
    private fun reBezierLine(cSingleLine: CSubLine) {
        cSingleLine.clear()
        if (cSingleLine.mLine.size >= 3) {
            calcMiniCurve(
                cSingleLine.mLine,
                cSingleLine.mPath0,
                cSingleLine.mPath1,
                cSingleLine.mPath2
            )

            cSingleLine.mStartPts.addAll(cSingleLine.mLine.subList(0, 2))
            cSingleLine.mEndPts.addAll(
                cSingleLine.mLine.subList(
                    cSingleLine.mLine.size - 2,
                    cSingleLine.mLine.size
                )
            )
        } else {
            // One or two points give no curve: mPath0 and mPath2 both trace the polyline, mPath1
            // stays empty, and the same points act as both start and end points.
            if (cSingleLine.mLine.size > 0) {
                cSingleLine.mPath0.moveTo(cSingleLine.mLine[0])
                cSingleLine.mPath2.moveTo(cSingleLine.mLine[0])
                for (i in 1 until cSingleLine.mLine.size) {
                    cSingleLine.mPath0.lineTo(cSingleLine.mLine[i])
                    cSingleLine.mPath2.lineTo(cSingleLine.mLine[i])
                }

                cSingleLine.mStartPts.addAll(cSingleLine.mLine)
                cSingleLine.mEndPts.addAll(cSingleLine.mLine)
            }
        }
    }

    /**
     * Appends secondLine's points and curves onto firstLine, joining the two chains with a small
     * bridge curve when there is enough on both sides, otherwise refitting the merged line from
     * scratch.
     */
    fun addPathExSingleLine(firstLine: CSubLine, secondLine: CSubLine) {
        val mPoints = ArrayList<PointF>()

        // An empty first line simply adopts the second line's points, paths and start/end points.
        if (firstLine.mLine.size == 0) {
            firstLine.mLine.addAll(secondLine.mLine)
            firstLine.mPath0.copySet(secondLine.mPath0)
            firstLine.mPath1.copySet(secondLine.mPath1)
            firstLine.mPath2.copySet(secondLine.mPath2)

            firstLine.mStartPts.addAll(secondLine.mStartPts)
            firstLine.mEndPts.addAll(secondLine.mEndPts)

        } else if (firstLine.mLine.size > 0 && secondLine.mLine.size > 0) {

            var originalFirst = firstLine.mLine.size
            var addCount = secondLine.mLine.size
            // Joint test in Manhattan distance: if the second chunk starts within 2 of where the
            // first ends, its first point is treated as a repeat and dropped from both the merged
            // points and the bridge points.
            if (dist2F(
                    firstLine.mLine.last(),
                    secondLine.mLine.first()
                ) < 2f && secondLine.mLine.size > 1
            ) {
                firstLine.mLine.addAll(secondLine.mLine.subList(1, secondLine.mLine.size))
                mPoints.addAll(firstLine.mEndPts)
                mPoints.addAll(secondLine.mStartPts.subList(1, secondLine.mStartPts.size))
            } else {
                firstLine.mLine.addAll(secondLine.mLine)
                mPoints.addAll(firstLine.mEndPts)
                mPoints.addAll(secondLine.mStartPts)
            }

            // Example: end points [P,Q] and start points [Q',R] with Q' near Q give bridge points
            // [P,Q,R]; the bridge runs from mid(P,Q), where first's chain ends, through Q to
            // mid(Q,R), where second's chain starts.
            if (mPoints.size >= 3 && originalFirst >= 4 && originalFirst + addCount >= 7) {
                val mPath1Upper = CPath()
                val mPath1Lower = CPath()

                calcMiniCurve(mPoints, null, mPath1Upper, mPath1Lower)
                firstLine.mPath1.addCPath(mPath1Upper)
                firstLine.mPath1.addCPath(secondLine.mPath1)
                // A second chunk of at most two points has only a polyline end, so the bridge's
                // tail from mid(Q,R) to the last point becomes the end segment.
                if (2 >= addCount) {
                    firstLine.mPath2.copySet(mPath1Lower)
                } else {
                    firstLine.mPath2.copySet(secondLine.mPath2)
                }

                // mEndPts must be the last two merged points so the next merge bridges from the
                // true end; mStartPts keep the first chunk's start.
                firstLine.mEndPts.clear()
                firstLine.mEndPts.addAll(
                    firstLine.mLine.subList(
                        firstLine.mLine.size - 2,
                        firstLine.mLine.size
                    )
                )

            } else {
                // Too few points to bridge: rebuild the merged line's paths entirely from mLine.
                reBezierLine(firstLine)
            }
        }
    }


    /**
     * Merges a later chunk of the same stroke: requires secondLine's work lines to be built
     * already, adopts its end position and lastSeq, widens the vertical bounds, then re-closes
     * every pair.
     */
    fun addPathEx(secondLine: SCPathCalligraphy) {
        if (this.isMergeAble(secondLine) || this.mNumberOfLines == secondLine.mNumberOfLines) {
            this.mOriginSCPointWFPath.addAll(secondLine.mOriginSCPointWFPath)

            for (i in 0 until mNumberOfLines) {
                addPathExSingleLine(mWorkLines[i], secondLine.mWorkLines[i])


            }
            lastSeq = secondLine.lastSeq
            lastX = secondLine.lastX
            lastY = secondLine.lastY

            this.minY = Math.min(this.minY, secondLine.minY)
            this.maxY = Math.max(this.maxY, secondLine.maxY)

            for (i in 0 until mNumberOfLines step 2) {
                finalClosePath(mWorkLines[i], mWorkLines[i + 1], mWorkLines[i])
            }

        }
    }

    /**
     * Example: A(0,0), B(10,0), C(10,10) give path0 A to (5,0), path1 (5,0) quad via B to (10,5),
     * and path2 (10,5) to C; path0 and path2 may be null to skip those segments.
     */
    private fun calcMiniCurve(
        pts: ArrayList<PointF>,
        path0: CPath?,
        path1: CPath,
        path2: CPath?
    ) {
        // Fewer than three points add nothing to any path.
        if (pts.size < 3) {
            return
        }
        val prevMid = PointF(0f, 0f)
        val mid = PointF(0f, 0f)

        for (i in 0 until pts.size) {
            if (i == 0) {
                if (path0 != null) {
                    path0.moveTo(pts[i])
                }
                mid.set((pts[i].x + pts[i + 1].x) / 2f, (pts[i].y + pts[i + 1].y) / 2f)
                if (path0 != null) {
                    path0.lineTo(mid)
                }
                path1.moveTo(mid)
                prevMid.set(mid)
            } else if (i == pts.size - 1) {
                if (path2 != null) {
                    path2.moveTo(prevMid)
                }
                if (path2 != null) {
                    path2.lineTo(pts[i])
                }
            } else {
                mid.set((pts[i].x + pts[i + 1].x) / 2f, (pts[i].y + pts[i + 1].y) / 2f)
                path1.quadTo(pts[i], mid)
                prevMid.set(mid)
            }
        }
    }


    /**
     * Builds the closed outline of one pair into cpath, which is the upper line itself: a start
     * cap from mPath0, a band from the mPath1 chains, an end cap from mPath2, then cpath is reset
     * and refilled with all of them.
     */
    private fun finalClosePath(cUpperLine: CSubLine, cLowerLine: CSubLine, cpath: CSubLine) {

        if (cUpperLine.mLine.size >= 2 && cLowerLine.mLine.size >= 2) {

            // The start cap is rebuilt only until the first band freeze; after that it stays as
            // built.
            if (cpath.mUpperBezierPos == 0) {
                cpath.mPath0.reset()
                // Starts closer than 1 in Manhattan distance are joined by a single quad from the
                // lower line's start path to the upper's.
                if (dist2F(cUpperLine.mLine.first(), cLowerLine.mLine.first()) < 1f) {
                    cpath.mPath0.moveTo(
                        cLowerLine.mPath0.mDrawArray[1].cPoints[1].x,
                        cLowerLine.mPath0.mDrawArray[1].cPoints[1].y
                    )
                    cpath.mPath0.quadTo(
                        cUpperLine.mPath0.mDrawArray[1].cPoints[0].x,
                        cUpperLine.mPath0.mDrawArray[1].cPoints[0].y,
                        cUpperLine.mPath0.mDrawArray[1].cPoints[1].x,
                        cUpperLine.mPath0.mDrawArray[1].cPoints[1].y
                    )
                } else {
                    if (cUpperLine.mLine.size > 1 && cLowerLine.mLine.size > 1) {

                        val start =
                            cLowerLine.mPath0.mDrawArray[1].cPoints[1]
                        val control1 =
                            cLowerLine.mPath0.mDrawArray[1].cPoints[0]
                        val control3 =
                            cUpperLine.mPath0.mDrawArray[1].cPoints[0]
                        // control2 is the midpoint of the two controls, so the two quads meet
                        // there smoothly; e.g. controls (0,0) and (4,2) give (2,1).
                        val control2 = PointF(
                            (control1.x + control3.x) / 2,
                            (control1.y + control3.y) / 2
                        )
                        val end = cUpperLine.mPath0.mDrawArray[1].cPoints[1]

                        cpath.mPath0.moveTo(start.x, start.y)
                        cpath.mPath0.quadTo(control1.x, control1.y, control2.x, control2.y)
                        cpath.mPath0.quadTo(control3.x, control3.y, end.x, end.y)

                    } else {
                        cpath.mPath0.moveTo(
                            cUpperLine.mPath0.mDrawArray[0].cPoints[0].x,
                            cUpperLine.mPath0.mDrawArray[0].cPoints[0].y
                        )
                        for (cAction in cUpperLine.mPath0.mDrawArray) {
                            cAction.formClosePath(cpath.mPath0)
                        }
                    }
                }
                cpath.mPath0.close()

            }

            cpath.mPath1.reset()
            // The band traces the upper chain forward from its frozen position, then the lower
            // chain backwards, forming a closed strip.
            if (cUpperLine.mPath1.mDrawArray.size > cpath.mUpperBezierPos) {

                cpath.mPath1.moveTo(
                    cUpperLine.mPath1.mDrawArray[cpath.mUpperBezierPos].cPoints[0].x,
                    cUpperLine.mPath1.mDrawArray[cpath.mUpperBezierPos].cPoints[0].y
                )
                for (i in cpath.mUpperBezierPos until cUpperLine.mPath1.mDrawArray.size) {
                    cUpperLine.mPath1.mDrawArray[i].formClosePath(cpath.mPath1)
                }
            }
            if (cLowerLine.mPath1.mDrawArray.size > cpath.mLowerBezierPos) {

                val cActionEnd =
                    cLowerLine.mPath1.mDrawArray[cLowerLine.mPath1.mDrawArray.size - 1]
                // cPoints[mType] is used as the end point of the lower chain's last action, so the
                // band jumps across to the lower edge's far end before walking it in reverse.
                cpath.mPath1.lineTo(
                    cActionEnd.cPoints[cActionEnd.mType].x,
                    cActionEnd.cPoints[cActionEnd.mType].y
                )

                for (i in cLowerLine.mPath1.mDrawArray.size - 1 downTo cpath.mLowerBezierPos) {
                    cLowerLine.mPath1.mDrawArray[i].formClosePath(cpath.mPath1, true)
                }
            }
            if (cUpperLine.mPath1.mDrawArray.size > cpath.mUpperBezierPos
                || cLowerLine.mPath1.mDrawArray.size > cpath.mLowerBezierPos
            ) {
                // Closed only when at least one side added segments, so an empty band adds no
                // contour.
                cpath.mPath1.close()
            }
            // Freeze the middle section once enough new segments have accumulated on both sides
            if (((cUpperLine.mPath1.mDrawArray.size - cpath.mUpperBezierPos) > 5
                        && (cLowerLine.mPath1.mDrawArray.size - cpath.mLowerBezierPos) > 5)
            ) {
                cpath.mComputedPath1.add(Path(cpath.mPath1))

                // Example: with both positions at 0, upper 8 actions and lower 7 give 8 > 5 and 7
                // > 5, so the band is frozen and the positions move to 8 and 7; later closes trace
                // only actions from there.
                cpath.mUpperBezierPos = cUpperLine.mPath1.mDrawArray.size
                cpath.mLowerBezierPos = cLowerLine.mPath1.mDrawArray.size
                cpath.mPath1.reset()
            }

            cpath.mPath2.reset()
            // Ends closer than 1 are joined by one quad built from the last actions of each line's
            // end path.
            if (dist2F(cUpperLine.mLine.last(), cLowerLine.mLine.last()) < 1f) {

                val upperCurEnd =
                    cUpperLine.mPath2.mDrawArray[cUpperLine.mPath2.mDrawArray.size - 1]
                val lowerCurEnd =
                    cLowerLine.mPath2.mDrawArray[cLowerLine.mPath2.mDrawArray.size - 1]

                cpath.mPath2.moveTo(upperCurEnd.cPoints[0].x, upperCurEnd.cPoints[0].y)
                cpath.mPath2.quadTo(
                    upperCurEnd.cPoints[1].x,
                    upperCurEnd.cPoints[1].y,
                    lowerCurEnd.cPoints[0].x,
                    lowerCurEnd.cPoints[0].y
                )

            } else {


                if (cUpperLine.mLine.size > 1 && cLowerLine.mLine.size > 1) {

                    val start = cUpperLine.mPath2.mDrawArray[1].cPoints[0]
                    val control1 = cUpperLine.mPath2.mDrawArray[1].cPoints[1]
                    val control3 = cLowerLine.mPath2.mDrawArray[1].cPoints[1]
                    // Same midpoint bridge as the start cap, running from the upper line's end
                    // segment to the lower's.
                    val control2 = PointF(
                        (control1.x + control3.x) / 2,
                        (control1.y + control3.y) / 2
                    )
                    val end = cLowerLine.mPath2.mDrawArray[1].cPoints[0]


                    cpath.mPath2.moveTo(start.x, start.y)
                    cpath.mPath2.quadTo(control1.x, control1.y, control2.x, control2.y)
                    cpath.mPath2.quadTo(control3.x, control3.y, end.x, end.y)

                } else {
                    val cActionEnd = cUpperLine.mPath2.mDrawArray.last()
                    cpath.mPath2.moveTo(cActionEnd.cPoints[0].x, cActionEnd.cPoints[0].y)
                    for (cAction in cUpperLine.mPath2.mDrawArray) {
                        cAction.formClosePath(cpath.mPath2)
                    }
                    for (cAction in cLowerLine.mPath2.mDrawArray.reversed()) {
                        cAction.formClosePath(cpath.mPath2, true)
                    }
                }
            }

            cpath.mPath2.close()
            // Order of assembly: start cap, frozen bands oldest first, current band, end cap.
            cpath.reset()
            cpath.addPath(cpath.mPath0)
            for (i in cpath.mComputedPath1) {
                cpath.addPath(i)
            }
            cpath.addPath(cpath.mPath1)
            cpath.addPath(cpath.mPath2)

        }
    }

    /**
     * Copy moved then zoomed, with no width fitting; visible size is kept. Example: (10,20),
     * offsets (5,5), zoom 2 gives (30,50); time, force and speed scale as in newPath.
     */
    open fun newPathOffsetBy(
        xOffset: Float,
        yOffset: Float,
        zoomScale: Float = 1f
    ): SCPathCalligraphy {
        val copy = SCPathCalligraphy(
            opt,
            pathId,
            startTm,
            seq,
            lastTm,
            firstSeq,
            lastSeq,
            mNumberOfLines
        )
        val initPointList = arrayListOf<SCPointWF>()

        for (point in this.mOriginSCPointWFPath) {

            val nPoint = SCPointWF(
                (point.x + xOffset) * zoomScale,
                (point.y + yOffset) * zoomScale
            )
            nPoint.speed = point.speed / zoomScale / zoomScale
            nPoint.mode = point.mode
            nPoint.cid = point.cid
            nPoint.createTime = (point.createTime % 10000 * zoomScale * zoomScale).toLong()
            nPoint.force = point.force * zoomScale * zoomScale
            nPoint.visibleWidth = point.visibleWidth
            nPoint.visibleHeight = point.visibleHeight
            initPointList.add(nPoint)
        }
        copy.initPath(initPointList)
        return copy
    }

    /**
     * Copy scaled to needSize only, with time, force and speed unchanged. Example: visibleWidth
     * 500 to width 250 gives scale 0.5, so (10,20) becomes (5,10).
     */
    open fun newPathWithNeedSize(needSize: Size): SCPathCalligraphy {
        val copy = SCPathCalligraphy(
            opt,
            pathId,
            startTm,
            seq,
            lastTm,
            firstSeq,
            lastSeq,
            mNumberOfLines
        )
        val initPointList = arrayListOf<SCPointWF>()
        var scale = 0f
        for (point in this.mOriginSCPointWFPath) {
            if (scale == 0f) {
                scale = needSize.width.toFloat() / point.visibleWidth

            }

            val wf = SCPointWF(
                point.x * scale,
                point.y * scale, point.cid, point.force, point.createTime,
                point.speed, point.mode, needSize.width, needSize.height
            )
            initPointList.add(wf)
        }
        copy.initPath(initPointList)
        return copy
    }


    /**
     * Appends the points to the stored originals and to their cid's work line, then refits
     * everything; it adds to existing points rather than replacing them.
     */
    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        val newPoints = pointList

        if (newPoints != null) {
            for (wf in newPoints) {

                mOriginSCPointWFPath.add(
                    SCPointWF(
                        wf.x, wf.y, wf.cid, wf.force, wf.createTime,
                        wf.speed, wf.mode, wf.visibleWidth, wf.visibleHeight
                    )
                )


                mWorkLines[wf.cid].mLine.add(PointF(wf.x, wf.y))
                lastX = wf.x
                lastY = wf.y

                // Bounds widen by one pixel around the truncated y, e.g. y = 12.7 gives candidates
                // 11 and 13.
                minY = Math.min(lastY.toInt() - 1, minY)
                maxY = Math.max(lastY.toInt() + 1, maxY)
            }

            reBezier()
        }

        // A null list throws only after nothing was added; a list of fewer than three points
        // returns before opt is given to the work lines.
        if ((pointList?.size ?: null) == null) {
            throw  NullPointerException()
        } else if (pointList?.size!! < 3) {
            return
        }
        for (line in 0 until mNumberOfLines) {
            this.mWorkLines[line].opt = opt
        }
        // With four lines, the second pair is drawn in CHALK_INNER mode, on a copy of opt so that
        // opt and lines 0–1 keep their mode.
        if (4 == mNumberOfLines) {
            mWorkLines[2].opt = opt.copy(mode = SCBrushMode.CHALK_INNER)
            mWorkLines[3].opt = mWorkLines[2].opt
        }
    }

    /**
     * Manhattan distance used as a cheap closeness test; e.g. (0,0) and (0.4,0.5) give 0.9.
     */
    private fun dist2F(p1: PointF, p2: PointF): Float {
        return Math.abs(p1.x - p2.x) + Math.abs(p1.y - p2.y)
    }


    //类方法
    companion object {


        /**
         * Same midpoint formula used inline in calcMiniCurve.
         */
        fun midPoint(point1: PointF, point2: PointF): PointF {
            return PointF((point1.x + point2.x) / 2f, (point1.y + point2.y) / 2f)
        }
    }

    /**
     * Open hook; here it returns the constant 1 and ignores opt.
     */
    open fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return 1f
    }

    /**
     * Open hook returning the constant 2.
     */
    open fun speedScale(): Float {
        return 2f
    }

    /**
     * Open hook; here it returns the constant 10 and ignores opt.
     */
    open fun penWidthWithType(opt: SCBrushOpt): Float {
        return 10f
    }
}
