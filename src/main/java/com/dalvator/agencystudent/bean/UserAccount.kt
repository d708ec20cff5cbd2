/*
 * Data holder for account balances, coin and time allowances, invitation code and phone number.
 * Only bonus_coin_available and locked_amount have defaults.
 */
package com.dalvator.agencystudent.bean

/**
 * 用户账户
 */
data class UserAccount(
    var user_id: String,
    var wait_to_pay: Int,
    var coin_available: String,
    var bonus_coin_available: String = "0.0",
    var coin_available_info: String,
    var time_available: Int,
    var time_available_info: String,
    var cashable_balance: String,
    var invitation_code: String,
    var income: String,
    var withdraw: String,
    var t_balance: String,
    var t_cashable_balance: String,
    var t_withdraw: String,
    var balance: Int,
    var balance_info: String,
    var mobile_phone: String,
    var locked_amount: Int = 0,
    var info: String?
) {
    /**
     * Integer division drops the remainder, so a time_available of 150 returns 2.
     */
    fun getTimeAvailableMin(): Int {
        return time_available / 60
    }
}
