/*
 * Carries the outcome of one touch on the drawing board: which management action applies, which
 * foreground element it concerns, and how far to shift in x and y. The defaults describe a
 * blackboard move with no element and zero offset.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

class CDrawTouchResponse {

    //画笔的管理功能
    var mManagerExtra: Int = 1

    //前景元素ID
    var mForegroundElementID: Long? = null

    //在界面中移位的尺寸
    var mOffsetMoveX: Int = 0
    var mOffsetMoveY: Int = 0

    /**
     * mManagerExtra takes one of these ten codes, numbered 1 to 10.
     */
    companion object {
        //移动黑板
        const val MANAGER_EXTRA_MOVE_BLACKBOARD = 1
        //拉黑板
        const val MANAGER_EXTRA_PULL_BLACKBOARD = 2
        //移动老师画面
        const val MANAGER_EXTRA_MOVE_TEACHER = 3
        //点击老师画面
        const val MANAGER_EXTRA_CLICK_TEACHER = 4
        //移动学生画面
        const val MANAGER_EXTRA_MOVE_STUDENT = 5
        //点击学生画面
        const val MANAGER_EXTRA_CLICK_STUDENT = 6
        //旋转自己的摄像头
        const val MANAGER_EXTRA_ROTATE_MYSELF_CAMERA = 7
        //移动前景件
        const val MANAGER_EXTRA_MOVE_FOREGROUND = 8
        //点击前景件放大 ---> 变为黑板
        const val MANAGER_EXTRA_EXPAND_FOREGROUND = 9
        //黑板回退到前景件
        const val MANAGER_EXTRA_EXIT_FOREGROUND = 10
    }
}
