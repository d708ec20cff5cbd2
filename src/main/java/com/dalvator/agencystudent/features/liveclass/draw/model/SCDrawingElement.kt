/*
 * Describes one element placed on the drawing board, keyed by mTag: its kind, top-left corner,
 * full and visible size, whether it may be expanded or exited, name tag height, file URL, image
 * lookup category and title.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

class SCDrawingElement(var mTag: Long) {

    //元素类型
    var mElementType: Int = TEACHING_PPT

    //快照的左上角点
    var mTopLeftX: Int = 0
    var mTopLeftY: Int = 0

    //尺寸
    var mWidth: Int = 0
    var mHeight: Int = 0

    //实际上能见到的尺寸宽高
    var mVisibleWidth: Int = 0
    var mVisibleHeight: Int = 0


    //能不能放大
    var mExpandable: Boolean = false

    //能不能退出
    var mExitable: Boolean = false

    //名称标签的高度
    var mNameTagHeight: Int = 0

    var mFileUrl: String = ""

    //怎么找到image数据，这是一个分类指标
    var mImageID: Int = -1

    //标题
    var mTitleText: String? = null

    /**
     * mElementType takes one of these codes; SCREEN_BLOCK stands apart at 100.
     */
    companion object {
        //教学图文件
        const val TEACHING_PPT: Int = 0
        //拍照提交
        const val PHOTO_POSTING: Int = 1
        //屏幕截图部分
        const val SCREEN_CUT_PORTION: Int = 2
        //屏幕截图，本地编辑
        const val SCREEN_CUT_PORTION_LOCAL_EDIT: Int = 3
        //屏幕方块
        const val SCREEN_BLOCK: Int = 100
    }

}
