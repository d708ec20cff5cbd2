/*
 * Models a stroke point in floating-point coordinates and gathers the geometry helpers that work
 * on such points. Points are built from PointF with force 1 and mode 1. Each group of three
 * consecutive points then gets speeds from distance over time, a turn angle from the law of
 * cosines and a direction from a cross product. Direction angles from atan2 feed the helpers that
 * extend a segment or shift a point sideways by a width.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

import android.graphics.PointF
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

//点模型
data class SCPointWF(
    //当前点坐标
    var x: Float,
    var y: Float,
    //当前点编号
    var cid: Int = 0,
    //当前点接触的力度
    var force: Float = 0.0f,
    //create time
    var createTime: Long = 0,
    //当前点速度
    var speed: Float = 0.0f,
    //当前draw mode
    var mode: Int = -1,
    //重新绘制需要的画板大小
    var visibleWidth: Int = SCDrawingDefines.visibleDrawingWidth,
    var visibleHeight: Int = SCDrawingDefines.visibleDrawingHeight
) {
    //根据x,y移动位置
    fun newPointOffsetBy(
        deltaX: Float,
        deltaY: Float,
        zoomScale: Float
    ): SCPointWF {
        //矫正
        if (zoomScale < 0.01) {
            // Scales below 0.01 return this same instance, so later changes to the result also
            // change the original.
            return this
        }
        // The copy keeps every field except the visible width and height, which fall back to the
        // SCDrawingDefines defaults.
        return SCPointWF(
            ((x + deltaX) * zoomScale),
            ((y + deltaY) * zoomScale),
            cid,
            force,
            createTime,
            speed,
            mode
        )
    }

    companion object {
        fun buildDrawPoinntModel(point: PointF): SCPointWF {
            return buildBrawPointModel(point, 1.0f)
        }

        /**
         * Same as a normal draw point but numbered 1 instead of 0.
         */
        fun sidePointModel(point: PointF): SCPointWF {
            val pointModel = buildBrawPointModel(point, 1.0f)
            pointModel.cid = 1
            return pointModel
        }

        /**
         * Speed and creation time stay at their defaults of 0, so speedWithPoint sees a time gap
         * of 0 until createTime is set.
         */
        fun buildBrawPointModel(
            point: PointF,
            force: Float
        ): SCPointWF {
            val resModel =
                SCPointWF(point.x, point.y)
            resModel.force = force
            resModel.cid = 0
            resModel.mode = 1
            return resModel
        }

        /**
         * Updates the speeds of exactly three consecutive points in place; any other list size
         * leaves all points unchanged.
         */
        fun updateSpeedWithPoints(pointsModel: ArrayList<SCPointWF>) {
            if (pointsModel.size != 3) {
                return
            }
            val pointModel1 = pointsModel[0]
            val pointModel2 = pointsModel[1]
            val pointModel3 = pointsModel[2]
            val speed1 =
                speedWithPoint(pointModel1, pointModel2)
            //第一个点，mode为0时取一半速度
            if (pointModel1.mode == 0) {
                // The first point is only changed when its mode is 0; otherwise it keeps its
                // earlier speed.
                pointModel1.speed = speed1 / 2.0f
            }


            // 第二个点，取中间速度
            val speed2 =
                speedWithPoint(
                    pointModel2,
                    pointModel3
                )
            // With segment speeds 4 and 8, the middle point gets 6 and the last point 8.
            pointModel2.speed = (speed1 + speed2) / 2.0f
            // 第三个点，取后一段速度
            pointModel3.speed = speed2
        }

        fun speedWithPoint(
            point1: SCPointWF,
            point2: SCPointWF
        ): Float {
            // Data-class equality compares all fields, so only fully identical points take this
            // path.
            if (point1 == point2) {
                return 0.0f
            }
            // The time gap is clamped to at least 1, so a gap of 0 cannot divide by zero.
            val timeDuration = max(
                1.0,
                abs(point2.createTime - point1.createTime)
                    .toDouble()
            ).toLong()
            // A distance of 50 over a gap of 20 gives 50 / 20 * 100 = 250.
            return SCDrawingDefines.distanceBetween(
                point1,
                point2
            ) / timeDuration * 100
        }

        /**
         * Returns a point lying length units further along the segment's direction: past the end
         * point, or before the start point when reverse is set. Start (0,0), end (10,0) and length
         * 5 give (15,0), or (-5,0) reversed.
         */
        fun pointLength(
            startPoint: PointF,
            endPoint: PointF,
            length: Float,
            reverse: Boolean
        ): PointF {
            val slopePoint =
                slopePoint(
                    startPoint,
                    endPoint
                )
            if (reverse) {
                //反向
                return PointF(
                    (startPoint.x - length * cos(slopePoint)),
                    (startPoint.y - length * sin(slopePoint))
                )
            } else {
                //正向
                return PointF(
                    (endPoint.x + length * cos(slopePoint)),
                    (endPoint.y + length * sin(slopePoint))
                )
            }
        }

        fun slopePoint(
            point1: PointF,
            point2: PointF
        ): Float {
            // The angle is in radians in the range -π..π, and 0 points along +x.
            return atan2(point2.y - point1.y, point2.x - point1.x)
        }

        fun sidePointWithPoint(
            point: PointF,
            width: Float,
            angel: Float,
            isRightSide: Boolean
        ): PointF {
            // Point (0,0), width 2 and angel 0 give (0,2) on the right side and (0,-2) on the
            // left.
            return if (isRightSide) {
                //右侧点
                PointF(
                    point.x + (width * cos(angel + PI / 2.0)).toFloat(),
                    point.y + (width * sin(angel + PI / 2.0)).toFloat()
                )
            } else {
                //左侧点
                PointF(
                    point.x + (width * cos(angel - PI / 2.0)).toFloat(),
                    point.y + (width * sin(angel - PI / 2.0)).toFloat()
                )
            }
        }

        //匹配夹角
        fun angelWithPoints(array: ArrayList<SCPointWF>): Float {
            // Needs at least three points; a shorter list throws.
            val point1: SCPointWF = array.get(0)
            val point2: SCPointWF = array.get(1)
            val point3: SCPointWF = array.get(2)
            // The 0.01 added to both sides that meet at the middle point keeps the divisor above
            // zero when points coincide.
            val length1 = SCDrawingDefines.distanceBetween(
                point1,
                point2
            ) + 0.01f
            val length2 = SCDrawingDefines.distanceBetween(
                point2,
                point3
            ) + 0.01f
            val length3 = SCDrawingDefines.distanceBetween(
                point3,
                point1
            )
            // This is the angle at the middle point: a straight line (0,0),(10,0),(20,0) gives
            // about 3.05, near π, and a full reversal gives near 0.
            return acos(
                ((length1.toDouble()).pow(2.0) +
                        (length2
                            .toDouble()).pow(2.0) - (length3.toDouble()).pow(2.0))
                        / (2.0f * length1 * length2)
            ).toFloat()
        }

        //是否是顺时针
        fun isClockWise(array: ArrayList<SCPointWF>): Boolean {
            val point1: SCPointWF = array.get(0)
            val point2: SCPointWF = array.get(1)
            val point3: SCPointWF = array.get(2)
            // The sign comes from the cross product of point3→point1 and point3→point2; a negative
            // value counts as clockwise, and collinear points give 0, so false.
            return (point1.x - point3.x) * (point2.y - point3.y) - (point1.y - point3.y) * (point2.x - point3.x) < 0

        }

        //ModelArrayToPointArray
        fun pointsArrayFromModels(pointModels: ArrayList<SCPointWF>): ArrayList<PointF> {
            // Only x and y are copied, and an empty list yields an empty list.
            val ret = ArrayList<PointF>();
            for (temp in pointModels) {
                ret.add(
                    PointF(
                        temp.x,
                        temp.y
                    )
                )
            }
            return ret
        }
    }
}
