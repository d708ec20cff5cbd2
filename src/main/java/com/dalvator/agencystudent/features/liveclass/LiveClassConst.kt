/*
 * Groups live-class constants in nested objects, such as COMMIT.
 */
package com.dalvator.agencystudent.features.liveclass

/**
 * 直播用到的常量
 */
object LiveClassConst {
    object COMMIT {
        const val GENERAL_AUDIENCE = -1L
    }
}
