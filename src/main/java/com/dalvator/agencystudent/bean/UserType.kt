/*
 * Strings that identify user roles, matching the String type of UserInfoEntity.user_type. Each
 * value is a distinct power of two from 1 to 256, so comparisons are exact string equality, not
 * numeric checks.
 */
package com.dalvator.agencystudent.bean

object UserType {
    /**
     * 学生身份
     */
    const val USER_TYPE_STUDENT = "1"
    /**
     * 答疑老师
     */
    const val USER_TYPE_QA_TEACHER = "2"

    /**
     * 助教老师
     */
    const val USER_TYPE_ASSISSTANT_TEACHER = "4"
    /**
     * 讲师老师
     */
    const val USER_TYPE_LECTURE_TEACHER = "8"
    /**
     * 教研老师
     */
    const val USER_TYPE_RESEARCH_TEACHER = "16"
    /**
     * 机构管理
     */
    const val USER_TYPE_MANAGEMENT = "32"
    /**
     * 家长
     */
    const val USER_TYPE_PARENTS = "64"
    /**
     * 代理商
     */
    const val USER_TYPE_RESELLER = "128"

    /**
     * 签约老师
     */
    const val USER_TYPE_CONTRACTED_TEACHER = "256"
}
