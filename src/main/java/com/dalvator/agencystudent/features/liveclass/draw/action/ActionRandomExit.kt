package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomExit(var scType: Int,
                            var actionType: Int): SCControlAction(125) {
    companion object {
        fun createContent(scType: Int, actionType: Int, sequenceNum: Int): ActionRandomExit {
            // No message body is parsed; sequenceNum is dropped.
            return ActionRandomExit(scType, actionType)
        }
    }
}
