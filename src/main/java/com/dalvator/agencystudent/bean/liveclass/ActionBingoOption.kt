/*
 * Defines bit flags for Bingo click options: the low two bits choose drawing and storing, and the
 * next three mark where the click came from. Test each group with its mask.
 */
package com.dalvator.agencystudent.bean.liveclass

// 是否需要存储Bingo点击事件
class ActionBingoOption {
    companion object {
        const val DRAW_ONLY = 0b01;                                // 仅显示动画
        const val STORE_ONLY = 0b10;                               // 仅存储
        const val DRAWOP_MASK = 0b11;  // 最低两位为显示Option

        /**
         * Evaluates to 0b11, the same value as DRAWOP_MASK; SRC_MASK below likewise works out to
         * 0b11100.
         */
        const val DRAW_STORE = DRAWOP_MASK or STORE_ONLY;          // 显示和存储Opt

        const val TEACHER_DRAW = 0b100;        // Teacher端点击Bingo

        const val SELF_DRAW = 0b1000;            // Student端点击Bingo
        const val SELF_DRAW_SENTBACK = 0b1_0000;   // Student端点击Bingo，并自动返回

        const val SRC_MASK = TEACHER_DRAW or SELF_DRAW or SELF_DRAW_SENTBACK;  // 中间三位为标志Message来源
    }

}
