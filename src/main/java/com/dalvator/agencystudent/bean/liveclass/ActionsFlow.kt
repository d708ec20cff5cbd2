package com.dalvator.agencystudent.bean.liveclass

/**
 * 直播课画板操作数据集
 **/
data class ActionsFlow(
        var scMsg: String, //这条记录的信息
        var scType: Int, //信息类型
        val scRec: String = "-1", //接收的人
        val scTm: Long //这条消息的时间戳
)
