/*
 * Holds the data for one brush-shaped stroke segment: node points, three recorded CPaths, start
 * and end points, computed paths and two Bezier positions.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.Path
import android.graphics.PointF

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt

data class CSubLine(
        //存储笔锋Path的节点
        var mLine: ArrayList<PointF> = arrayListOf(),

        //原始的笔锋路径
        var mPath0: CPath = CPath(),
        var mPath1: CPath = CPath(),
        var mPath2: CPath = CPath(),

        //Path起始点和结束点
        var mStartPts: ArrayList<PointF> = arrayListOf(),
        var mEndPts: ArrayList<PointF> = arrayListOf()

) : Path() {
    lateinit var opt: SCBrushOpt
    var mComputedPath1 = ArrayList<Path>()
    var mLowerBezierPos = 0
    var mUpperBezierPos = 0

    /**
     * Leaves mLine, mComputedPath1 and both Bezier positions untouched.
     */
    fun clear() {
        mPath0.clear()
        mPath1.clear()
        mPath2.clear()
        mStartPts.clear()
        mEndPts.clear()
    }
}
