/*
 * Basic user info whose role is derived once from userRole by Role.reverse when the object is
 * built.
 */
package com.dalvator.agencystudent.bean.liveclass

import com.dalvator.agencystudent.bean.Role

data class UserSimpleInfo(
    val userId: String,
    val userNickName: String,
    val userRole: Int
) {
    val role: Role = Role.reverse(userRole)
}
