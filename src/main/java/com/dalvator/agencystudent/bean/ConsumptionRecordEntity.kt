/*
 * Holds a list of transaction entries together with one account record.
 */
package com.dalvator.agencystudent.bean

data class ConsumptionRecordEntity(
    var transactions:List<TransactionData>,
    var user_account:Account
)
