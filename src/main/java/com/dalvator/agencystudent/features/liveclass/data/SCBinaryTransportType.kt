/*
 * Classifies binary transfer type codes: 0 means save locally, 1 means use directly, and -1 or any
 * other code matches neither.
 */
package com.dalvator.agencystudent.features.liveclass.data

object SCBinaryTransportType {

    const val TYPE_FILE = 0           //文件
    const val TYPE_UNKNOWN = -1       //未知
    const val TYPE_USER_HEAD_IMAGE = 1//头像，成员直接使用


    fun isSaveToLocal(type: Int):Boolean {
        return type == TYPE_FILE
    }

    fun isDirectUse(type: Int):Boolean {
        return type == TYPE_USER_HEAD_IMAGE
    }

}
