/*
 * Turns the live-class signalling text into action objects. A raw message is split by
 * parseActMsgStrList into the text inside each pair of square brackets. Each item then goes
 * through createActionBingo, which reads a leading sequence number and a numeric action code, asks
 * the caller's callback whether the item is a duplicate, and builds the matching SCAction from the
 * text that is left. The JSON ActionsFlow form is read separately by parseActionsFlow, which uses
 * the same shared Gson instance.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import com.google.gson.Gson
import com.dalvator.agencystudent.bean.liveclass.ActionBingoCommSource
import com.dalvator.agencystudent.bean.liveclass.ActionsFlow
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionEndOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionJudgeOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionMuteAll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionPickLiveHand
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomComplete
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomExit
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomIDsAndRoll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomPick
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomSetup
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRandomUnPick
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionRedoOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionReloadOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionSendMetal
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStartOnlineWork
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateAnswerMachineEnd
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateAnswerMachineStart
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCameraVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateCourseSessionStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateMuteVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateSilence
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateUnMuteVideo
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateUnSilence
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateWritingDisabled
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionStateWritingEnabled
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeacherOffStage
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeacherOnStage
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionTeachingVideoMode
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionUnMuteAll
import com.dalvator.agencystudent.features.liveclass.draw.action.ActionVideoCardPlayStatus
import com.dalvator.agencystudent.features.liveclass.draw.action.SCAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCControlClearAll
import com.dalvator.agencystudent.features.liveclass.draw.action.SCControlStudentPermissionInfo
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionCutImagePortion
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawCircle
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawImage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawText
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionEraseBlackBoard
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionSendBulkData
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawEndForBulkData
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionCleanPage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionNone
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionRestore
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSelectMaterial
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionTurnPage
import com.dalvator.common.utils.Logger

/**
 * A Kotlin object, so there is a single instance and all callers share its Gson and Regex fields.
 */
object ActionMsgProcessor {

    private const val TAG = "ActionMsgProcessor"
    /**
     * A lookbehind matches the text after each '[' up to, but not including, the next ']', so the
     * brackets themselves are left out. '[]' yields nothing because at least one character is
     * required. A '[' with no closing ']' still matches to the end of the string.
     */
    private const val PATTERN = "(?<=\\[)[^\\]]+"
    // 特殊处理一下这个end,它不是一个action，而是一个结束标志
    private const val TAG_END = "end"

    /**
     * Created once and reused for every parseActionsFlow call.
     */
    private val mGson = Gson()

    /**
     * Compiled once from PATTERN and reused by parseActMsgStrList for every message.
     */
    private val regex = Regex(PATTERN)

    /**
     * Deserializes the whole message as JSON into ActionsFlow. No exception is caught here, so a
     * Gson parse error reaches the caller, unlike in createActionBingo.
     */
    fun parseActionsFlow(msg: String):ActionsFlow{
       return mGson.fromJson(msg,ActionsFlow::class.java)

    }
    /**
     * 从 scMsg 中取出每一对“[]”中的内容，每一项为一条 Action 字符串
     */
    fun parseActMsgStrList(scMsg: String): List<String> {
        val resList: MutableList<String> = mutableListOf()
        val results = regex.findAll(scMsg).toList()
        // The pattern has no capture groups, so groupValues holds only the whole match and each
        // match adds exactly one entry. For example, "[12,0,5,5][end]" gives "12,0,5,5" and then
        // "end".
        for (result in results) {
            resList.addAll(result.groupValues)
        }
        // Entries keep the order in which they appear in scMsg. Input with no bracketed text
        // returns an empty list.
        return resList
    }

    /**
     * Builds one action from a single item of the form "ts,actIndex,payload" and returns it with
     * the parsed ts and actIndex. It returns null when the item is null or empty, has a malformed
     * header, is reported as a duplicate, or its factory throws. Every non-null result has
     * mFromSrc set to fromSrc.
     */
    fun createActionBingo(
        actStr: String?,
        scType: Int,
        fromSrc: ActionBingoCommSource,
        updateStatAndCheckDupFunc: Function3<Int, Int, ActionBingoCommSource, Boolean>
    ): Triple<SCAction, Int, Int>? {
        // Stays null on every failure path, and the null check after the try turns that into a
        // null return.
        var scAction: SCAction? = null
        var ts: Int = 0
        var actIndex: Int = 0
        try {
            // Both stay -1 until the header has been parsed. They are only used once the second
            // comma has been found.
            var curInd = -1
            var curIndQuery = -1
            // The literal end marker is checked before any comma parsing because it has no ts or
            // code. It gets ts -1 and code 1000 and never reaches the duplicate callback.
            if (TAG_END == actStr) {//这个命令放最前面
                scAction = SCDrawEndForBulkData()
                ts = -1
                actIndex = 1000
            } else if (null != actStr && actStr.length > 0) {
                // The header is read by comma positions: ts ends at the first comma and actIndex
                // at the second. With no first comma, indexOf returns -1 and substring(0, -1)
                // throws; with no second comma, substring(curInd, -1) throws. Non-numeric fields
                // throw NumberFormatException. All of these are caught below and yield null, and
                // trim allows spaces around the numbers.
                var index: Int = actStr.indexOf(",")
                //[ts,actIndex, content]
                ts = actStr.substring(0, index).trim().toInt()
                curInd = index + 1
                index = actStr.indexOf(",", curInd)
                actIndex = actStr.substring(curInd, index).trim().toInt()

                //check dup, and if it is dup item, discard
                if (updateStatAndCheckDupFunc(ts, actIndex, fromSrc)) {
                    return null
                }

                // Trace for "12,0,100,200": the first comma at 2 gives ts 12 and curInd 3, and the
                // second comma at 4 gives actIndex 0. curInd then becomes 4, so removeRange(0, 5)
                // leaves the payload "100,200", with any later commas kept. curIndQuery is also 5,
                // so both removeRange forms used below cut at the same place.
                curInd = index
                curIndQuery = curInd + 1

                // Each code picks a factory. Most receive the payload after the second comma, plus
                // scType, ts as sequenceNum and the code as actionType. Codes 9, 119, 122, 125,
                // 126 and 131 pass no payload.
                when (actIndex) {
                    9 -> {//9-什么也不干
                        // Code 9 carries no payload, so only the header fields are passed.
                        scAction = SCDrawingActionNone.createContent(scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    2 -> {//2-保存
                        scAction = SCDrawingActionSave.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    6 -> {//6-选素材
                        scAction = SCDrawingActionSelectMaterial.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    3 -> {//3-恢复
                        scAction = SCDrawingActionRestore.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    0 -> {//0-画线
                        scAction = SCDrawingActionLine.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    1 -> {//1-画圆
                        scAction = SCDrawActionDrawCircle.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    4 -> {//4-翻页
                        scAction = SCDrawingActionTurnPage.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    5 -> {//5-移动上下
                        scAction = SCDrawingActionMoveUpDown.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    8 -> {//8-清除页面
                        scAction = SCDrawingActionCleanPage.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    10 -> {//10-画图片
                        // Codes 10, 14, 123 and 124 pass positional arguments in the order scType,
                        // actIndex, ts, payload. Their payload is cut at curIndQuery, which gives
                        // the same text as the other branches.
                        scAction = SCDrawActionDrawImage.createContent(scType, actIndex, ts, actStr.removeRange(0, curIndQuery).toString())
                    }

                    11 -> {//11-裁切图片某一部分
                        scAction = SCDrawActionCutImagePortion.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    12 -> {//12-橡皮擦
                        scAction = SCDrawActionEraseBlackBoard.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    14 -> {//14-画文字
                        scAction = SCDrawActionDrawText.createContent(scType, actIndex, ts, actStr.removeRange(0, curIndQuery).toString())
                    }

                    108 -> {//108-发送BulkData命令
                        // This factory takes the action index as actionType and is not given ts.
                        scAction = SCDrawActionSendBulkData.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, actionType = actIndex)
                    }

                    109 -> {//109-上课/下课命令
                        scAction = ActionStateCourseSessionStatus.createContent(msgContent = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    147 -> {//147-禁言
                        // ActionMuteAll and ActionUnMuteAll are used as values, not built per
                        // call. Every 147 or 148 item therefore returns the same instance, and the
                        // mFromSrc assignment below overwrites it each time.
                        scAction = ActionMuteAll
                    }

                    148 -> {//148-解除禁言
                        scAction = ActionUnMuteAll
                    }

                    101 -> {//101-禁声
                        scAction = ActionStateSilence.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    102 -> {//102-解除禁声
                        scAction = ActionStateUnSilence.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    103 -> {//103-禁视频
                        scAction = ActionStateMuteVideo.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    104 -> {//104-解禁视频
                        scAction = ActionStateUnMuteVideo.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    105 -> {//105-解禁写题
                        scAction =
                                ActionStateWritingEnabled.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    106 -> {//106-禁写题
                        scAction =
                                ActionStateWritingDisabled.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    117 -> {//117-发送奖章
                        scAction = ActionSendMetal.createContent(actStr.removeRange(0, curInd + 1).toString(), scType, actIndex, ts)
                    }

                    119 -> {//119-清除全部（画笔和图片）
                        // Ignores both the payload and scType. The ts and code still go into the
                        // returned Triple.
                        scAction = SCControlClearAll.createContent()
                    }

                    114 -> {//114-学生答题
                        scAction = ActionStateAnswerMachineEnd.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    115 -> {
                        scAction = ActionStateAnswerMachineStart.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    112 -> {//112-开启答题
                        scAction = ActionStartOnlineWork.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    113 -> {//113-结束答题
                        scAction = ActionEndOnlineWork.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    150 -> {//150-批改之后
                        scAction = ActionJudgeOnlineWork.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    151 -> {//151-重做答题
                        scAction = ActionReloadOnlineWork.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    149 -> {//149-重做操作
                        scAction = ActionRedoOnlineWork.createContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    158 -> {//158-老师视频模式
                        scAction = ActionTeachingVideoMode.crateContent(actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    122 -> {//122-随机抽取准备
                        scAction = ActionRandomSetup.createContent(scType, sequenceNum = ts, actionType = actIndex)
                    }

                    123 -> {//123-学生名单滚动
                        scAction = ActionRandomIDsAndRoll.createContent(scType, actIndex, ts, actStr.removeRange(0, curIndQuery).toString())
                    }

                    130 -> {//130-举手
                        scAction = ActionPickLiveHand.crateContent(
                                msgContent = actStr.removeRange(0, curInd + 1).toString(), scType = scType, sequenceNum = ts, 
                                actionType = actIndex
                        )
                    }

                    124 -> {//124-抽中学生
                        scAction = ActionRandomPick.createContent(scType, actIndex, ts, actStr.removeRange(0, curIndQuery).toString())
                    }

                    131 -> {//131-随机抽取结束
                        scAction = ActionRandomComplete.createContent(scType, sequenceNum = ts, actionType = actIndex)
                    }

                    126 -> {//126-取消抽中
                        scAction = ActionRandomUnPick.createContent(scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    125 -> {//125-退出随机抽取环节
                        scAction = ActionRandomExit.createContent(scType, sequenceNum = ts, actionType = actIndex)
                    }

                    164 -> {//视频在线课状态改变
                        scAction = ActionVideoCardPlayStatus.createContent(scMsg = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    165 -> {//视频在线课状态改变
                        // Codes 164 and 165 share the same factory and differ only in the
                        // actionType passed.
                        scAction = ActionVideoCardPlayStatus.createContent(scMsg = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    166 -> {
                        scAction = ActionStateCameraVideo.createContent(msgContent = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    154 -> {
                        scAction = ActionTeacherOnStage.crateContent(userID = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    155 -> {
                        scAction = ActionTeacherOffStage.crateContent(userID = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    156 -> {
                        // The payload is logged at debug level before the permission action is
                        // built from it.
                        Logger.d("scMsg=${(actStr.removeRange(0, curInd + 1).toString())} scType=${scType}  actionType=${actIndex}")
                        scAction = SCControlStudentPermissionInfo.crateContent(
                            msgContent = (actStr.removeRange(0, curInd + 1).toString()), scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                    else -> {
                        Logger.v("createActionBingo Unknown msg!!! actStr:${actStr},scType:${scType}, src:${fromSrc}")
                        // Unknown codes are not dropped. They produce a no-op action that carries
                        // the actual code, so the caller still receives a Triple.
                        scAction = SCDrawingActionNone.createContent(scType = scType, sequenceNum = ts, actionType = actIndex)
                    }

                }
            }
        } catch (e: Exception) {
            // Any exception from header parsing or from a factory is only logged here. Control
            // then falls through to the null check.
            e.printStackTrace()
            Logger.e("createActionBingo failed. ActionMsgProcessor parse error actStr=$actStr, scType=$scType $e")
        }

        // Reached with null for a null or empty actStr, or after a caught exception. In the
        // exception case the failure is therefore logged twice.
        if (null == scAction) {
            Logger.e("createActionBingo failed. actStr:${actStr}, scType:${scType}, fromSrc:${fromSrc}")
            return null
        }

        // The source is stamped after construction, so every returned action records the fromSrc
        // it was parsed from.
        scAction.mFromSrc = fromSrc
        // ts and actIndex are returned with the action so the caller does not have to re-parse
        // them. For the end marker they are -1 and 1000.
        return Triple(scAction, ts, actIndex)
    }

}
