/*
 * Holds one line-drawing action (canvas offsets and size, brush option, straight-line flag, path
 * ID and a list of points) and converts it to and from comma-separated text. drawLineFromStrTrace
 * parses a full serialized line, and createContent parses message content whose sequence number is
 * passed in separately. mergeWith joins two chunks of the same path into a new action, and
 * toString writes the bracketed layout. Both parsers turn the brush-mode integer into a mode
 * through modeFromInt, where a dotted flag picks between dash variants.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushOpt
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushWidthType
import com.dalvator.agencystudent.features.liveclass.draw.brush.reverseARGB
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPointW
import com.dalvator.common.extensions.toInt
import com.dalvator.common.utils.Logger

class SCDrawingActionLine : SCDrawingAction(0) {
    // 顶部的偏移像素值
    var mTopOffset = 0

    // 缩放到该比例后画布下面的总偏移像素值
    var mTotalSum = 0

    // 画布宽度
    var mDrawingWidth = 0

    // 画布高度
    var mDrawingHeight = 0

    // 画笔样式
    var mBrushOpt =
        SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)

    // 是否画笔是直线
    var mIsStraight = false
    /**
     * Set only by createContent from field 8. toString ignores it and derives its own dotted flag
     * from the brush mode, and neither copy nor mergeWith carries it over.
     */
    var mIsMoreDotted = 0

    // 画笔轨迹ID
    var mDrawPathID: Long = 0

    // 画笔轨迹
    var mDrawingPoints = ArrayList<SCPointW>()
    /**
     * Carried over by copy, and nothing else here reads or sets it.
     */
    var mLineSource: Int = 0
    /**
     * toString writes it right after the color. drawLineFromStrTrace reads it from position 15 and
     * createContent from position 13.
     */
    var mToFill = 0

    /**
     * The copy shares the same point list and brush option objects with this action, so adding
     * points to one list shows up in both.
     */
    fun copy(): SCDrawingActionLine {
        val l = SCDrawingActionLine()
        l.mTopOffset = mTopOffset
        l.mTotalSum = mTotalSum
        l.mDrawingWidth = mDrawingWidth
        l.mDrawingHeight = mDrawingHeight
        l.mBrushOpt = mBrushOpt
        l.mIsStraight = mIsStraight
        l.mDrawPathID = mDrawPathID
        l.mDrawingPoints = mDrawingPoints
        l.mLineSource = mLineSource
        l.mDrawingIndex = mDrawingIndex
        l.mOriginatorUserID = mOriginatorUserID
        l.mMaterialID = mMaterialID
        l.mPageNum = mPageNum
        l.mSendData = mSendData
        l.mTimeStampReceiving = mTimeStampReceiving
        l.mToFill = mToFill
        return l
    }

    /**
     * Returns null, meaning no merge, unless the other action is also a line with the same path
     * ID, both have points, and together they hold at most 70 points.
     */
    override fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        if (anotherAction !is SCDrawingActionLine)
            return null
        val aline = anotherAction
        if (aline.mDrawPathID != mDrawPathID)
            return null
        if (aline.mDrawingPoints.size == 0 || mDrawingPoints.size == 0)
            return null
        if (aline.mDrawingPoints.size + mDrawingPoints.size > 70)
            return null

        //首先去除掉重复的点p.cid
        val unduplicatedPoints = arrayListOf<SCPointW>()
        // Keeps only the first of the other action's points for each cid, comparing each point
        // against every point kept so far.
        for (p in aline.mDrawingPoints) {
            var find = false
            for (up in unduplicatedPoints) {
                if (up.cid == p.cid) {
                    find = true
                }
            }
            if (!find) {
                unduplicatedPoints.add(p)
            }
        }
        //去除掉自身已有的重复的点,这种情况发生在自己的消息返回来,却又被发送了去同步其他
        //人的 ,所以会自身和其他人都同时有一个点
        val selfDuplicatedPoints = arrayListOf<SCPointW>()
        // Each candidate is checked against this action's last point with the same cid. It stays
        // in the list only if such a point exists with identical x and y. It is marked for removal
        // if no point has that cid or if the coordinates differ.
        for (up in unduplicatedPoints) {
            var needRemove = true
            for (p in mDrawingPoints.asReversed()) {
                if (p.cid == up.cid) {
                    needRemove = !(p.x == up.x && p.y == up.y)
                    break
                }
            }
            if (needRemove) {
                selfDuplicatedPoints.add(up)
            }
        }
        // After removal, the list holds only the other action's points that already appear in this
        // action with the same cid and position, and those are the ones skipped below.
        for (p in selfDuplicatedPoints) {
            unduplicatedPoints.remove(p)
        }

        //去除重复的点后创建合并action
        val mergedAction = SCDrawingActionLine()
        mergedAction.mReceiptID = this.mReceiptID
        mergedAction.mActionType = this.mActionType
        mergedAction.mDrawingIndex = this.mDrawingIndex
        mergedAction.mMaterialID = this.mMaterialID
        mergedAction.mPageNum = this.mPageNum
        mergedAction.mSendData = this.mSendData
        mergedAction.mTopOffset = this.mTopOffset
        mergedAction.mTotalSum = this.mTotalSum
        mergedAction.mDrawingWidth = this.mDrawingWidth
        mergedAction.mDrawingHeight = this.mDrawingHeight
        // The merged action gets a fresh brush option built from this one's fields, so it does not
        // share the object with either input.
        mergedAction.mBrushOpt = SCBrushOpt(
            this.mBrushOpt.mode,
            this.mBrushOpt.color,
            this.mBrushOpt.width
        )
        mergedAction.mIsStraight = this.mIsStraight
        mergedAction.mDrawPathID = this.mDrawPathID
        mergedAction.mOriginatorUserID = mOriginatorUserID
        mergedAction.mToFill = mToFill
        // This action's points go first, each as a new point carrying x, y, cid and force.
        for (p in this.mDrawingPoints) {
            val np = SCPointW(p.x, p.y, p.cid, p.force)
            mergedAction.mDrawingPoints.add(np)
        }
        // For example, if this action has cids 1,2,3 and the other has cids 3,4, with cid 3 at the
        // same position, then 3 is skipped and the merged points are 1,2,3,4. A cid-3 point at a
        // different position would be added again.
        val count = aline.mDrawingPoints.size
        for (i in 0 until count) {
            var needAdd = true
            for (up in unduplicatedPoints) {
                if (up == aline.mDrawingPoints[i]) {
                    needAdd = false
                }
            }
            if (needAdd) {
                val np = SCPointW(
                    aline.mDrawingPoints[i].x, aline.mDrawingPoints[i].y,
                    aline.mDrawingPoints[i].cid, aline.mDrawingPoints[i].force
                )
                mergedAction.mDrawingPoints.add(np)
            }
        }
        return mergedAction
    }

    /**
     * Produces
     * "[index,actionType,materialID,pageNum,topOffset,totalSum,width,height,widthType,calligraphyType,dotted,originator,straight,pathID,color,toFill,(x,y,cid),(x,y,cid)...]".
     * With no points, the text ends in ",]".
     */
    override fun toString(): String {
        var pstring = ""
        var pindex = 0
        for (p in mDrawingPoints) {
            val t = if (pindex == 0) "(" else ",("
            pstring += "$t${p.x},${p.y},${p.cid})"
            pindex++
        }

        var mode = mBrushOpt.mode
        var isMoreDotted = 0
        // MORE_DASH is written as DASH's type with the dotted flag set to 1.
        if (mode == SCBrushMode.MORE_DASH) {
            mode = SCBrushMode.DASH
            isMoreDotted = 1
        }
        return "[" +
                "$mDrawingIndex,$mActionType,$mMaterialID,$mPageNum," +
                "$mTopOffset,$mTotalSum,$mDrawingWidth,$mDrawingHeight," +
                "${mBrushOpt.width.brushWidthType},${mode.calligraphyType},$isMoreDotted," +
                "$mOriginatorUserID,${mIsStraight.toInt()},$mDrawPathID," +
                "${mBrushOpt.color.reverseARGB()},$mToFill," +
                "$pstring" +
                "]"
    }

    companion object {
        /**
         * Expects the toString field order without the brackets. Field 1 (action type) and field
         * 10 (dotted flag) are not read, so modeFromInt gets its default flag and MORE_DASH is
         * never produced here.
         */
        fun drawLineFromStrTrace(actionString: String): SCDrawingActionLine? {
            val params = actionString.split(",")
            if (params.size < 15) {
                return null
            }
            // When indexOfFirstNonNumeric reports a position among fields 2 to 13, the whole
            // string is logged and rejected.
            indexOfFirstNonNumeric(params, 2, 13)?.let {
                Logger.d("LiveBroadcast: $it of $actionString is non numeric")
                return null
            }

            val action = SCDrawingActionLine()

            action.mDrawingIndex = params[0].toInt()
            action.mMaterialID = params[2].toLong()
            action.mPageNum = params[3].toInt()
            action.mTopOffset = params[4].toInt()
            action.mTotalSum = params[5].toInt()
            action.mDrawingWidth = params[6].toInt()
            action.mDrawingHeight = params[7].toInt()
            val brushWidth = params[8].toInt()
            val brushMode = params[9].toInt()
            action.mOriginatorUserID = params[11].toLong()
            action.mIsStraight = params[12].toInt() == 1
            action.mDrawPathID = params[13].toLong()
            action.mBrushOpt = SCBrushOpt(
                modeFromInt(brushMode),
                SCBrushColor.of(params[14]),
                brushWidthFromInt(brushWidth)
            )

            // Any string that has points also has at least 16 comma fields, so field 15 is read
            // whenever points exist.
            if (params.size >= 16) {
                action.mToFill = params[15].toInt()
            }
            // Each segment after the first one starts at a point. Only its first two comma fields,
            // x and y, are checked and used.
            val ppointstrs = actionString.split(",(")
            val pstartindex = 1
            for (i in pstartindex until ppointstrs.size) {
                val pstr = ppointstrs[i]
                val pparams = pstr.split(",")
                if (pparams.size < 2) {
                    //必须有x,y
                    return null
                }
                indexOfFirstNonNumeric(pparams, 0, 1)?.let {
                    Logger.d("LiveBroadcast: $it of $actionString is non numeric")
                    return null
                }

                // Parsed points carry only x and y. The cid and force in the text are not read.
                val np = SCPointW(pparams[0].toInt(), pparams[1].toInt())
                action.mDrawingPoints.add(np)
            }
            // A line needs at least two points, and fewer makes the whole parse fail.
            if (action.mDrawingPoints.size < 2) {
                return null
            }
            return action
        }

        /**
         * Parses content that starts at the material ID, with no index or action type. The
         * sequence number becomes the drawing index, while scType and actionType are not used.
         */
        fun createContent(
            msgContent: String,
            scType: Int,
            actionType: Int,
            sequenceNum: Int
        ): SCDrawingActionLine {
            val action = SCDrawingActionLine()
            var fields: MutableList<String>
            // When points are present, the header ends one character before the first "(", which
            // drops the comma in front of it.
            if (msgContent.indexOf("(") == -1) {
                fields = msgContent.split(",").toMutableList()
            } else {
                val x = msgContent.substring(0, msgContent.indexOf("(") - 1)
                fields = x.split(",").toMutableList()
            }

            // Pads the header with "0" up to 14 fields, so missing trailing fields parse as zero.
            // A header of 12 fields, for example, gets a "0" color field and a "0" fill field.
            val diff = 14 - fields.size
            for (i in 0 until diff) {
                fields.add("0")
            }

            action.mDrawingIndex = sequenceNum

            action.mMaterialID = fields[0].toLong()
            action.mPageNum = fields[1].toInt()
            action.mTopOffset = fields[2].toInt()
            action.mTotalSum = fields[3].toInt()
            action.mDrawingWidth = fields[4].toInt()
            action.mDrawingHeight = fields[5].toInt()

            val brushWidth = fields[6].toInt()
            val brushMode = fields[7].toInt()
            action.mIsMoreDotted = fields[8].toInt()
            action.mOriginatorUserID = fields[9].toLong()
            action.mIsStraight = fields[10].toInt() == 1
            action.mDrawPathID = fields[11].toLong()
            val mode = modeFromInt(brushMode, fields[8].toInt() == 1)
            val color = SCBrushColor.of(fields[12])
            val width = brushWidthFromInt(brushWidth)
            action.mBrushOpt = SCBrushOpt(mode, color, width)
            // After padding, the list always has at least 14 entries, so field 13 is always read
            // and is 0 when it was absent.
            if (fields.size >= 14) {
                action.mToFill = fields[13].toInt()
            }

            // Matches the text after each "(" up to the next ")". Since the pattern has no groups,
            // each match's groupValues holds just the whole match.
            val parseArray =
                "(?<=\\()[^\\)]+".toRegex().findAll(msgContent).toList()

            val pointStringArray = ArrayList<String>()
            for (result in parseArray) {
                pointStringArray.addAll(result.groupValues)
            }
            for (arrayStr in pointStringArray) {
                val pointFields = arrayStr.split(",")
                // A point with three or more fields takes x, y and cid. A shorter one takes only x
                // and y, and any further fields such as force are ignored.
                if (pointFields.size >= 3) {
                    action.mDrawingPoints.add(
                        SCPointW(
                            pointFields[0].toInt(),
                            pointFields[1].toInt(),
                            pointFields[2].toInt()
                        )
                    )
                } else {
                    action.mDrawingPoints.add(SCPointW(pointFields[0].toInt(), pointFields[1].toInt()))
                }
            }
            return action
        }

        /**
         * Maps the brush-mode integer to a mode, and any unlisted value falls back to LINE. Values
         * 5 and 6 both give CHALK_INNER.
         */
        private fun modeFromInt(mode: Int, isMoreDotted: Boolean = false): SCBrushMode {
            return when (mode) {
                2 -> SCBrushMode.PEN
                // With the dotted flag set, 1 gives DASH and 0 gives MORE_DASH. Without it, they
                // give LINE and DASH.
                1 -> if (isMoreDotted) SCBrushMode.DASH else SCBrushMode.LINE
                0 -> if (isMoreDotted) SCBrushMode.MORE_DASH else SCBrushMode.DASH
                8 -> SCBrushMode.HIGHLIGHTER
                3 -> SCBrushMode.WRITING_BRUSH
                7 -> SCBrushMode.POINTER
                4 -> SCBrushMode.GOOSE_FEATHER
                5, 6 -> SCBrushMode.CHALK_INNER
                101 -> SCBrushMode.FILL
                else -> SCBrushMode.LINE
            }
        }
    }
}
