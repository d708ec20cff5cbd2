package com.dalvator.agencystudent.bean

/**
 * 余额详情
 */

data class AccountBalanceInfoEntity(
        var available_balance: Int,//可用余额
        var available_balance_info: String,//解释
        var live_price_fen_per_hour: Int,//当前每小时价格 int 分
        var base_timestamp: String,//用来计算余额的基准时间点。
        var prompt_interval: Int,//余额不足提示时长
        var prompt_msg: String//余额不足文案
)
