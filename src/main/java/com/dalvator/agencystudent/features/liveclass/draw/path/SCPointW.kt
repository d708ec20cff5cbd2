/*
 * Stores one stroke point in whole-number coordinates with its number, force, creation time, speed
 * and draw mode, and derives offset-then-scaled copies.
 */
package com.dalvator.agencystudent.features.liveclass.draw.path

//点模型
data class SCPointW(
    //当前点坐标
    var x: Int,
    var y: Int,
    //当前点编号
    var cid: Int = 0,
    //当前点接触的力度
    var force: Float = 0.0f,
    //create time
    var createTime: Long = 0,
    //当前点速度
    var speed: Float = 0.0f,
    //当前draw mode
    var mode: Int = -1
) {
    //根据x,y移动位置
    fun newPointOffsetBy(
        deltaX: Int,
        deltaY: Int,
        zoomScale: Float
    ): SCPointW {
        //缩放过小时不移动
        if (zoomScale < 0.01) {
            return this
        }
        // The offset is added before scaling and the product is truncated: x 10, deltaX 5 and
        // scale 1.5 give 22.
        return SCPointW(
            ((x + deltaX) * zoomScale).toInt(),
            ((y + deltaY) * zoomScale).toInt(),
            cid,
            force,
            createTime,
            speed,
            mode
        )
    }

}
