/*
 * Carries a single request_number string as a mutable data class value.
 */
package com.dalvator.agencystudent.bean

data class HumanRefundEntity(var request_number: String)
