/*
 * Wraps a list of charge options in a single object.
 */
package com.dalvator.agencystudent.bean

data class CashChargeOptions(val options: List<CashChargeOptionData>)
