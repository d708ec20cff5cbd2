/*
 * Groups a mutable list of recharge transactions with the account they belong to.
 */
package com.dalvator.agencystudent.bean

data class RechargeRecordEntity(var transactions: MutableList<RechargeRecordData>,
                                var user_account: Account)
