/*
 * Represents an action with no content that carries only the index passed to its constructor.
 * toString writes the index, the action type and a fixed 0 as a three-field record.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

class SCDrawingActionNone(actionIndex: Int): SCDrawingAction(9) {
    init {
        super.mDrawingIndex = actionIndex
    }

    companion object {
        fun createContent(scType: Int, actionType: Int, sequenceNum: Int): SCDrawingActionNone {
            return SCDrawingActionNone(sequenceNum)
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        builder.append(mDrawingIndex).append(",")
        builder.append(mActionType).append(",")
        builder.append("0")
        builder.append("]")
        return builder.toString()
    }
}
