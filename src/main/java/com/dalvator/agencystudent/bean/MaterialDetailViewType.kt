/*
 * Numbers the view types of material detail rows from 0 through 6, one per content kind such as
 * text, video, image or question, so each value must stay distinct.
 */
package com.dalvator.agencystudent.bean

object MaterialDetailViewType {
    /**
     * 文本
     */
    const val VIEW_TYPE_TEXT = 0

    /**
     * 视频
     */
    const val VIEW_TYPE_VIDEO = 1

    /**
     * 图片
     */
    const val VIEW_TYPE_IMG = 2

    /**
     * 标题
     */
    const val VIEW_TYPE_TITLE = 3

    /**
     * 字幕
     */
    const val VIEW_TYPE_SUBTITLE = 4

    /**
     * 题目
     */
    const val VIEW_TYPE_QUESTION = 5

    /**
     * 空
     */
    const val VIEW_TYPE_EMPTY_VIEW = 6
}
