package com.dalvator.agencystudent.bean

/**
 * View type ids for one adapter; numbers are not in display order and must never collide, so check
 * all of them before adding one.
 */
object ExercisesViewType {
    const val QUESTION_TITLE = 0 //习题题目
    const val QUESTION_DIVIDER = 2 //分隔符
    const val QUESTION_SELECTOR_SINGLE_OPTION = 3 //单选答案文字展示
    const val QUESTION_SELECTOR_IMAGE = 4 //图片答案
    const val QUESTION_SUBMIT = 5 //提交按钮
    const val QUESTION_EXPLANATION = 6 //答案解析
    const val QUESTION_CORRECT_TEXT = 7 //解答题答案文字展示
    const val QUESTION_CORRECT_IMAGE = 8 //解答题答案图片展示
    const val QUESTION_CORRECT_VOICE = 9 //解答题答案语音的展示
    /**
     * 14 and 15 were appended after 13, so ids are not grouped by meaning.
     */
    const val QUESTION_CORRECT_VIDEO = 14 //解答题答案视频的展示
    const val QUESTION_PDF = 15 //解答题答案PDF的展示

    const val TITLE = 10 //习题说明 展示内容
    const val IMAGE = 1 //题目说明展示
    const val VIDEO = 13 //题目说明展示
    const val QUESTION_COMPLETE_BTN = 11 //完成答案提交
    const val QUESTION_BOTTOM_NOTICE = 12 //提交答案下方的描述

    /**
     * Answer-sheet types start at 101 to stay clear of the question types.
     */
    const val ANSWER_OPTION_ITEM = 101 //选择
    const val ANSWER_SHOW_MESSAGE = 102 //非本张
    const val ANSWER_NOTICE = 103

}
