/*
 * Shared drawing constants and point helpers: adjustable layout sizes, fixed limits, a closeness
 * test, distances, and converters between float and integer point types. Float-to-int conversion
 * comes in two forms, one scaling by 4 before truncating and one only truncating.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

import android.graphics.PointF

import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointWF

import kotlin.math.abs
import kotlin.math.sqrt

object SCDrawingDefines {

    var visibleDrawingWidth = 820
    var visibleDrawingHeight = 520
    var singleUserListLayoutWidth = 100
    var remoteRemoteGap = 5

    const val DRAWING_RADIAN_MULTIPLIER = 10000
    const val MAX_NUM_OF_SCREEN = 100
    const val MAX_NUM_POINTS_IN_ACTION = 70
    const val DRAWING_PRECISION_FACTOR = 4

    fun samePoint(point1: SCPointWF, point2: SCPointWF): Boolean {
        // Points count as the same when both coordinates differ by less than 0.1; for example
        // (1.0, 2.0) and (1.05, 2.09) match.
        return abs(point1.x - point2.x) < 0.1 && abs(point1.y - point2.y) < 0.1
    }

    fun distanceBetween(point1: SCPointWF, point2: SCPointWF): Float {
        return sqrt(((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y)).toDouble()).toFloat()
    }

    fun distanceBetweenPointF(point1: PointF, point2: PointF): Float {
        return sqrt(((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y)).toDouble()).toFloat()
    }

    fun copySCPointWFToSCPointW(point1: SCPointWF): SCPointW {
        // The factor 4 equals DRAWING_PRECISION_FACTOR; an x of 2.3 becomes 9.2, truncated to 9.
        val ret: SCPointW = SCPointW((point1.x * 4).toInt(), (point1.y * 4).toInt())
        ret.createTime = point1.createTime
        ret.mode = point1.mode
        ret.force = point1.force
        ret.cid = point1.cid
        return ret
    }

    /**
     * No scaling happens here, so this does not undo copySCPointWFToSCPointW: a stored 9 comes
     * back as 9.0, not 2.25.
     */
    fun copySCPointWIntToSCPointWFloat(point1: SCPointW): SCPointWF {
        val ret: SCPointWF = SCPointWF(point1.x.toFloat(), point1.y.toFloat())
        ret.createTime = point1.createTime
        ret.mode = point1.mode
        ret.force = point1.force
        ret.cid = point1.cid
        return ret
    }

    fun copySCPointWFloatToSCPointWInt(point1: SCPointWF): SCPointW {
        val ret: SCPointW = SCPointW(point1.x.toInt(), point1.y.toInt())
        ret.createTime = point1.createTime
        ret.mode = point1.mode
        ret.force = point1.force
        ret.cid = point1.cid
        return ret
    }

    /**
     * Returns a new list in the same order, with each point scaled by 4 and truncated; an empty
     * input gives an empty list.
     */
    fun normalizedPointArray(arrayOfPointWF: ArrayList<SCPointWF>): ArrayList<SCPointW> {
        val result : ArrayList<SCPointW> = ArrayList<SCPointW>()
        for (aPointWF in arrayOfPointWF) {
            val aPointW: SCPointW = SCDrawingDefines.copySCPointWFToSCPointW(aPointWF)
            result.add(aPointW)
        }
        return result
    }

}
