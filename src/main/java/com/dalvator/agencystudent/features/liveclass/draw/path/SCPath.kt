/*
 * Base stroke path that builds itself from a point list, keeping copies of the points, the last
 * point and a vertical range around them.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Path

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt

open class SCPath(
    open val opt: SCBrushOpt,
    open val pathId: Long
) : Path() {

    var mOriginPath = arrayListOf<SCPointWF>()

    var mOriginSCPointWFPath = arrayListOf<SCPointWF>()

    var lastX = 0f
    var lastY = 0f

    //路径Y方向的最小最大值
    var minY = Int.MAX_VALUE
    /**
     * Starts reversed so the first point sets both bounds.
     */
    var maxY = Int.MIN_VALUE

    /**
     * Merging requires the same pathId and matching brush options.
     */
    open fun isMergeAble(path: SCPath): Boolean {
        return pathId == path.pathId && opt.isSameBrushOpt(path.opt)
    }

    open fun merge(path: SCPath): Boolean {
        return false
    }

    var dirtyFlag = false

    /**
     * Traces a polyline: the first point starts it and each later point joins by a line. Each y is
     * truncated and widened by one, so y=10.7 gives minY at most 9 and maxY at least 11. A null
     * list changes nothing.
     */
    open fun initPath(pointList: ArrayList<SCPointWF>?) {
        if (pointList != null) {
            var isFirst = true
            for (wf in pointList) {
                if (isFirst) {
                    isFirst = false
                    moveTo(wf.x, wf.y)
                } else {
                    lineTo(wf.x, wf.y)
                }
                mOriginPath.add(SCPointWF(wf.x, wf.y, visibleWidth = wf.visibleWidth, visibleHeight = wf.visibleHeight))
                lastX = wf.x
                lastY = wf.y
                minY = Math.min(lastY.toInt() - 1, minY)
                maxY = Math.max(lastY.toInt() + 1, maxY)
            }
        }
    }

    open fun isBezierAble(): Boolean {
        return false
    }
}
