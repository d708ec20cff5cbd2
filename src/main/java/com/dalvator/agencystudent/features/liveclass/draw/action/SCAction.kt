package com.dalvator.agencystudent.features.liveclass.draw.action

import android.util.Base64
import com.dalvator.agencystudent.bean.liveclass.ActionBingoCommSource
import com.dalvator.agencystudent.bean.liveclass.ActionBingoOption

/**
 * Base of every signalling action (drawing, control and status) that travels over RTM as
 * "[index,actionType,...]".
 */
open class SCAction(actionType: Int) {

    var mActionType: Int = actionType

    // 指令序号
    open var mDrawingIndex: Int = 0

    var mOriginatorUserID: Long = 0

    // 回执 id, carried over when two actions are merged
    var mReceiptID: Int = 0

    // 是否为补发的批量绘制数据
    var mIsBulkDrawData: Boolean = false

    // 低 2 位为绘制类型 (ActionBingoOption.DRAWOP_MASK)，2~4 位为来源类型 (ActionBingoOption.SRC_MASK)
    var mProcessOption: Int = ActionBingoOption.DRAW_STORE

    var mFromSrc: ActionBingoCommSource = ActionBingoCommSource.FROM_RTM_CHANNEL

    // 接收时间, 与 currentTime 同一基准
    var mRcvTime: Int = currentTime

    /**
     * 绘制类型: DRAW_ONLY / STORE_ONLY / DRAW_STORE; the source bits are kept.
     */
    var drawType: Int
        get() = mProcessOption and ActionBingoOption.DRAWOP_MASK
        set(value) {
            // Bits of value outside DRAWOP_MASK are not cleared, so pass only a draw type or they
            // leak into the source bits.
            mProcessOption = (mProcessOption and ActionBingoOption.SRC_MASK) or value
        }

    /**
     * 来源类型, given already shifted (TEACHER_DRAW, SELF_DRAW, SELF_DRAW_SENTBACK); the draw bits
     * are kept.
     */
    var srcType: Int
        get() = mProcessOption and ActionBingoOption.SRC_MASK
        set(value) {
            // value is ORed in as given, so it must already lie within SRC_MASK; an unshifted
            // source type would land in the draw bits.
            mProcessOption = (mProcessOption and ActionBingoOption.DRAWOP_MASK) or value
        }

    fun isDrawType(drawType: Int): Boolean {
        // Only the draw bits are compared, so the source type never affects the result.
        return (mProcessOption and ActionBingoOption.DRAWOP_MASK) == drawType
    }

    companion object {

        /**
         * Set 100 seconds before class load, so currentTime starts near 100000 and stays positive.
         */
        private val ANCHOR_START_TIME = System.currentTimeMillis() - 1000 * 100

        /**
         * Milliseconds since ANCHOR_START_TIME, as Int.
         */
        val currentTime: Int
            get() = (System.currentTimeMillis() - ANCHOR_START_TIME).toInt()

        /**
         * Index of the first field in [from, to] (both inclusive) that is missing or not an
         * integer, or null when all of them are numeric.
         */
        fun indexOfFirstNonNumeric(fields: List<String>, from: Int, to: Int): Int? {
            for (i in from..to) {
                // A field past the end of the list, a blank one, or one beyond the Long range
                // counts as non-numeric.
                if (fields.getOrNull(i)?.trim()?.toLongOrNull() == null) {
                    return i
                }
            }
            // Also reached when from > to, since the range is then empty.
            return null
        }

        /**
         * Decodes a Base64 text field as UTF-8; a field that is not valid Base64 is kept as it is.
         */
        fun safeBase64(content: String): String {
            return try {
                // Plain text that happens to be valid Base64, such as "abcd", is decoded too;
                // bytes that are not valid UTF-8 are replaced, not rejected.
                String(Base64.decode(content, Base64.DEFAULT), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                content
            }
        }
    }
}

fun String.safeBase64(): String = SCAction.safeBase64(this)
