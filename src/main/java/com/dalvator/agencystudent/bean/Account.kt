/*
 * Holds a user id, balance and phone number, all as strings.
 */
package com.dalvator.agencystudent.bean

data class Account(var user_id:String,var balance:String,var mobile_phone:String)
