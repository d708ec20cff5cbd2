/*
 * Pairs a payment `data` string with a `tradeno` string.
 */
package com.dalvator.agencystudent.bean

data class OrderByAliPayEntity(var `data`: String, var tradeno: String)
