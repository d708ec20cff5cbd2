/*
 * Keeps the client's last known copy of the live course state and compares it with each incoming
 * SessionStatus. Each is...Changed method, and playModeChanged, copies any differing field from
 * the status into this object and returns true if something differed. Calling one twice with the
 * same status therefore returns true and then false. getVideoRatio and isInScreenVideoMode read
 * fullScreenVideo, which only playModeChanged updates.
 */
package com.dalvator.agencystudent.features.liveclass.data

import com.dalvator.agencystudent.features.liveclass.draw.action.SessionStatus

/**
 * No method in this class writes materialID, pageNum, canvasWidth, canvasHeight, freeSpeechStatus
 * or blackList.
 */
data class CourseStatus(
    var materialID: String = "",
    var pageNum: Int = -1,
    var homeworkID: String = "",
    var isInOnHomework: Boolean = false,
    var randomWindow: Int = 0,
    var choiceQuestionID: String = "",
    var isInChoiceQuestion: Int = 0,
    var isPlayVideo: Boolean = false,
    var isPlayAudio: Boolean = false,
    var isOpenDiscuss: Boolean = false,
    var canvasWidth: Int = 1,
    var canvasHeight: Int = 1,
    var freeSpeechStatus: Boolean = true,
    var fullScreenVideo: Int = 0,
    var blackList: ArrayList<String> = arrayListOf()
) {
    /**
     * A status whose isInAnswerMachine is 3 always overwrites both fields and reports a change,
     * even when nothing differs. Otherwise a new ID copies both values, and a state difference
     * alone copies only the state. For example, stored "a"/1 against incoming "b"/1 updates the ID
     * and returns true.
     */
    fun isChoiceQuestionStatusChanged(sessionStatus: SessionStatus): Boolean {
        if (sessionStatus.isInAnswerMachine == 3) {
            choiceQuestionID = sessionStatus.answerMachineID
            isInChoiceQuestion = sessionStatus.isInAnswerMachine
            return true
        }

        var isChanged = false
        if (choiceQuestionID != sessionStatus.answerMachineID) {
            choiceQuestionID = sessionStatus.answerMachineID
            isInChoiceQuestion = sessionStatus.isInAnswerMachine
            isChanged = true
        }
        if (isInChoiceQuestion != sessionStatus.isInAnswerMachine) {
            isInChoiceQuestion = sessionStatus.isInAnswerMachine
            isChanged = true
        }
        return isChanged
    }

    /**
     * Follows the choice-question logic without the forced case: a new homework ID also takes its
     * on-site flag, and otherwise only a differing flag is copied.
     */
    fun isHomeworkStatusChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (homeworkID != sessionStatus.onsiteHomeworkID) {
            homeworkID = sessionStatus.onsiteHomeworkID
            isInOnHomework = sessionStatus.isInOnSiteHomework
            isChanged = true
        }

        if (isInOnHomework != sessionStatus.isInOnSiteHomework) {
            isInOnHomework = sessionStatus.isInOnSiteHomework
            isChanged = true
        }
        return isChanged
    }

    /**
     * Each single-field check below overwrites the stored value only when it differs and reports
     * whether it did.
     */
    fun isPlayVideoStatusChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (isPlayVideo != sessionStatus.playVideoState) {
            isPlayVideo = sessionStatus.playVideoState
            isChanged = true
        }
        return isChanged
    }

    fun isPlayAudioStatusChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (isPlayAudio != sessionStatus.playAudioState) {
            isPlayAudio = sessionStatus.playAudioState
            isChanged = true
        }
        return isChanged
    }

    fun isOpenDiscussStatusChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (isOpenDiscuss != sessionStatus.discussOpen) {
            isOpenDiscuss = sessionStatus.discussOpen
            isChanged = true
        }
        return isChanged
    }

    fun isRandomWindowStatusChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (randomWindow != sessionStatus.randomWindowStatus) {
            randomWindow = sessionStatus.randomWindowStatus
            isChanged = true
        }
        return isChanged
    }


    /**
     * Modes 1 and 2 use fixed ratios. Any other value divides the canvas width by the height minus
     * 60, so a 1280 by 780 canvas gives 1280 / 720, about 1.78.
     */
    fun getVideoRatio(): Float {
        return when (fullScreenVideo) {
            1 -> 4f / 3
            2 -> 41f / 26
            else -> canvasWidth / (canvasHeight - 60).toFloat()
        }
    }

    fun playModeChanged(sessionStatus: SessionStatus): Boolean {
        var isChanged = false
        if (fullScreenVideo != sessionStatus.fullScreenVideo) {
            fullScreenVideo = sessionStatus.fullScreenVideo
            isChanged = true
        }
        return isChanged
    }

    fun isInScreenVideoMode(): Boolean {
        return fullScreenVideo == 1 || fullScreenVideo == 2
    }
}
