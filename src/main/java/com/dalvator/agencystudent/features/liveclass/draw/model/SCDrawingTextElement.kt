/*
 * Holds the state of one text box on the board: position, input size, line height, text, color,
 * font family and visible size.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

public class SCDrawingTextElement {
    //文本框的位置
    var mXPos: Int = 0
    var mYPos: Int = 0

    //文本框的宽度和高度
    var mInputWidth: Int = 0
    var mInputHeight: Int = 0

    //行高
    var mLineHeight: Int = 0

    //临时值
    var mTemp: Int = 0

    //当前文字和颜色
    var mCurrentText: String? = null
    var mTextColor: String? = null
    var mFontFamily: String? = null

    //实际上能见到的尺寸
    var mVisibleWidth: Int = 0
    var mVisibleHeight: Int = 0

}
