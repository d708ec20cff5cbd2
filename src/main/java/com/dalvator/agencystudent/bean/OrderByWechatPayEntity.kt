/*
 * Pairs a WechatCashOrder `data` value with a `tradeno` string.
 */
package com.dalvator.agencystudent.bean

data class OrderByWechatPayEntity(var `data`: WechatCashOrder, var tradeno: String)
