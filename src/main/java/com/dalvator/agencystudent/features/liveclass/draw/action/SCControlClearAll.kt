/*
 * Defines the clear-all control action, which carries no fields; createContent returns a fresh
 * instance with base defaults.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

/**
 * 119-清除全部（画笔和图片）: carries no fields.
 */
class SCControlClearAll : SCControlAction(119) {
    companion object {
        fun createContent(): SCControlClearAll {
            return SCControlClearAll()
        }
    }
}
