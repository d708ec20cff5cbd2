/*
 * Holds a phone number and login flag for requesting a verification code.
 */
package com.dalvator.agencystudent.bean

data class GetVCodeEntity(
    val mobilePhone:String,//手机号码
    val forLogin:Int,//用于登录验证
)
