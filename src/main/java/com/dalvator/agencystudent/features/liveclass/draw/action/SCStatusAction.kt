/*
 * Passes actionType straight to SCAction. toString returns an empty string.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 状态的 action
 */
open class SCStatusAction(actionType: Int) :
    SCAction(actionType) {
    override fun toString(): String {
        return ""
    }
}
