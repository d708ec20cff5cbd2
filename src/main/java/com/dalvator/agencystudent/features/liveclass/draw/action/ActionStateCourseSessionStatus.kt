/*
 * Turns a course-session status message into a SessionStatus, user states and a blacklist, carried
 * as action code 109. Text before the first "(" is read as positional fields padded with defaults,
 * and each parenthesized group after it becomes either the blacklist or one user's state.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

import com.dalvator.agencystudent.bean.liveclass.SuperActionUserState
import com.dalvator.agencystudent.bean.liveclass.UserStateChangeCause
import com.dalvator.common.extensions.myToInt

/**
 * 课堂状态同步
 *
 * 第一个"("之前为逗号分隔的课堂状态字段，缺少的字段补默认值；
 * 括号内的每一组为逗号分隔的内容：第一组若不含"0"则为黑名单用户列表，其余每组为一个用户的状态。
 */
data class ActionStateCourseSessionStatus(
    var sessionStatus: SessionStatus,
    var userStateList: ArrayList<SuperActionUserState>,
    var blackUserList: ArrayList<String>,

    var scType: Int,
    var actionType: Int) : SCStatusAction(109) {
    companion object {
        fun createContent(msgContent: String, scType: Int, actionType: Int, sequenceNum: Int): ActionStateCourseSessionStatus {
            val openIndex = msgContent.indexOf("(")
            // One character before "(" is dropped as well, so "3,1,(x)" keeps "3,1"; without any
            // "(" the whole message is read as fields.
            val value = when {
                openIndex < 0 -> msgContent
                openIndex == 0 -> ""
                else -> msgContent.substring(0, openIndex - 1)
            }
            val valueList = value.split(",").toMutableList()

            // Each loop pads only up to its target size, so missing trailing fields get defaults:
            // "0" through 22, "1" at 23, "0" for 24–27, "-1" at 28, "0" for 29–32 and "" at 33.
            for (i in 0 until 23 - valueList.size) {
                valueList.add("0")
            }

            for (i in 0 until 24 - valueList.size) {
                valueList.add("1")
            }

            for (i in 0 until 28 - valueList.size) {
                valueList.add("0")
            }

            for (i in 0 until 29 - valueList.size) {
                valueList.add("-1")
            }

            for (i in 0 until 33 - valueList.size) {
                valueList.add("0")
            }

            for (i in 0 until 34 - valueList.size) {
                valueList.add("")
            }

            // The list now has at least 34 entries, so these indexes are in range; extra fields
            // are ignored, and flags are true only for exactly "1".
            val sessionStatus = SessionStatus(valueList[0].myToInt(0), valueList[1] == "1", valueList[2].myToInt(0),  valueList[3].myToInt(0),
                    valueList[4], valueList[5].myToInt(0), valueList[6].myToInt(0), valueList[7].myToInt(0), valueList[8].myToInt(0),
                    valueList[9], valueList[10], valueList[11].myToInt(0), valueList[12].toLongOrNull() ?: 0L, valueList[13] == "1",
                    valueList[14] == "1", valueList[15].myToInt(0), valueList[16].myToInt(0), valueList[17] == "1", valueList[18],
                    valueList[19], valueList[20].myToInt(0), valueList[21].myToInt(0),  valueList[22].myToInt(0),  valueList[23] == "1",
                    valueList[24].myToInt(0), valueList[25], valueList[26].myToInt(0), valueList[27] == "1", valueList[28].myToInt(-1),
                    valueList[29].myToInt(0), valueList[30].myToInt(0), valueList[31].myToInt(0), valueList[32].myToInt(0), valueList[33].safeBase64())

            val matchString = ArrayList<String>()
            // Takes the text after each "(" up to the next ")", so "(a,b)(c)" gives "a,b" and "c",
            // while "()" gives nothing.
            val results = "(?<=\\()[^\\)]+".toRegex().findAll(msgContent).toList()
            results.forEach {
                matchString.addAll(it.groupValues)
            }

            val userStateList = ArrayList<SuperActionUserState>()
            val blackUserList = ArrayList<String>()

            matchString.forEachIndexed { index, str ->
                val list = str.split(",")
                // Only the first group can be the blacklist, and only if none of its entries is
                // exactly "0"; otherwise it is read as a user state.
                if (index == 0 && list.none { it == "0" }) {
                    if (list.isNotEmpty()) {
                        blackUserList.addAll(list)
                    }
                } else {
                    // Groups with fewer than 11 fields are skipped.
                    if (list.size < 11) {
                        return@forEachIndexed
                    }
                    // Field 5 yields three values: whether it is not "0", whether it equals "2",
                    // and its integer.
                    val userState = SuperActionUserState(list[0], list[1] == "1", list[2] == "1", list[3] == "1", 0, list[4] == "1", list[5] != "0",
                            list[5] == "2", list[5].myToInt(0), list[6] == "1", list[7].myToInt(0), null, null, false, null, null,
                            null, list[8] == "1", list[9] == "1", list[10].safeBase64(), UserStateChangeCause.SESSION, "[heart beat]")
                    userStateList.add(userState)
                }
            }

            return ActionStateCourseSessionStatus(sessionStatus, userStateList, blackUserList, scType, actionType)
        }
    }
}
