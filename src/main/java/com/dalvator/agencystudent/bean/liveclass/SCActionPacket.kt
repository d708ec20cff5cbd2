/*
 * Carries one custom chat message: its text, integer type, scRec value and timestamp.
 */
package com.dalvator.agencystudent.bean.liveclass

import com.google.gson.Gson

/**
 * 聊天自定义消息类型
 */
data class SCActionPacket(
    var scMsg: String,
    var scType: Int,
    val scRec: Long,
    // 时间戳
    val scTm: Long
) {
    /**
     * Serializes the packet to JSON through the shared Gson instance.
     */
    override fun toString(): String {
        return mGson.toJson(this)
    }

    companion object {
        val mGson: Gson = Gson()
    }
}
