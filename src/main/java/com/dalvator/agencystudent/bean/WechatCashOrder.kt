/*
 * Holds WeChat payment order fields; Gson maps the JSON key package onto packageName, since
 * package is a Kotlin keyword.
 */
package com.dalvator.agencystudent.bean

import com.google.gson.annotations.SerializedName

data class WechatCashOrder(var appid: String, var noncestr: String, @SerializedName(value = "package") var packageName: String, var partnerid: String, var prepayid: String, var timestamp: String, var sign: String)
