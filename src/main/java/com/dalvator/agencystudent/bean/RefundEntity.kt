/*
 * Holds a refund's requested amount and the amount already refunded, both as strings.
 */
package com.dalvator.agencystudent.bean

data class RefundEntity(var refund_amount: String, var refunded_amount: String)
