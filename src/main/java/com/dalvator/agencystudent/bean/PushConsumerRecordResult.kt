package com.dalvator.agencystudent.bean

/**
 * @函数功能描述 余额
 */
data class PushConsumerRecordResult(
        var time_available: Long,//时_可用
        var coin_available: Double?,//学习币_可用
        var bonus_coin_available: Double?//赠送币_可用
)
