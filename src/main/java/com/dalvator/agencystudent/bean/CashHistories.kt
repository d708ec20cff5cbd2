/*
 * Pairs a list of transactions with the user's account in one mutable object.
 */
package com.dalvator.agencystudent.bean

data class CashHistories
(
              var transactions: List<Transactions>,
              var user_account: UserAccount
)
