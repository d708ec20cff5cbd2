/*
 * Turns one comma-separated text-drawing message into a drawing action that holds the text's
 * position, canvas and text-area sizes, line metrics, colour, font and content. createContent
 * reads each field by its fixed index from 0 to 14, so the position in the message alone decides
 * which field gets which value.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

// 画板中添加 文字
class SCDrawActionDrawText : SCDrawingAction(actionType = 14) {

    var mXPos: Int = 0//文字在屏幕中的起始坐标:startx
    var mYPos: Int = 0//文字在屏幕中的起始坐标:starty
    var mInputWidth: Int = 0 //当前的画布逻辑宽高
    var mInputHeight: Int = 0//当前的画布逻辑宽高
    var mDrawingWidth: Int = 0//文字的笔迹区域大小
    var mDrawingHeight: Int = 0//文字的笔迹区域大小
    var mTopOffset: Int = 0//文字在页面占用的起始坐标
    var mTextColor: String? = null//字号颜色
    var mLineHeight: Int = 0//文本 占用的总高度
    var mTemp: Int = 0
    var mCurrentText: String? = null//文本内容
    var mFontFamily: String? = null//文本字体

    companion object {
        /**
         * Needs at least 15 comma-separated parts, or indexing throws; any numeric part that fails
         * toInt or toLong throws NumberFormatException, and no partial action is returned.
         */
        fun createContent(scType: Int, actionType: Int, sequenceNum: Int, scMsg: String): SCDrawActionDrawText {

            var list = scMsg.split(",")
            var tempContent = SCDrawActionDrawText()
            tempContent.mDrawingIndex = sequenceNum
            tempContent.mActionType = actionType
            tempContent.mMaterialID = list[0].toLong()
            tempContent.mPageNum = list[1].toInt()
            // The text-area size is read from indices 2 and 3, before the start coordinates at 4
            // and 5, so the wire order differs from the field declaration order.
            tempContent.mDrawingWidth = list[2].toInt() //逻辑宽高
            tempContent.mDrawingHeight = list[3].toInt()//逻辑宽高
            tempContent.mXPos = list[4].toInt()
            tempContent.mYPos = list[5].toInt()
            tempContent.mTopOffset = list[6].toInt()
            tempContent.mInputWidth = list[7].toInt()
            tempContent.mInputHeight = list[8].toInt()
            tempContent.mLineHeight = list[9].toInt()//多行文字 的文字行高度
            tempContent.mTemp = list[10].toInt()//多行文本 定长
            // Only the text at index 11 goes through safeBase64; the colour and font at 12 and 13
            // are stored as received.
            tempContent.mCurrentText = safeBase64(list[11])
            tempContent.mTextColor = list[12]
            tempContent.mFontFamily = list[13]
            tempContent.mOriginatorUserID = list[14].toLong()
            return tempContent
        }
    }

}
