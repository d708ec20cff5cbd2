package com.dalvator.agencystudent.core.constants

/**
 * Addresses of the app's own H5 pages, served by its backend host.
 */
object AppConsts {
    const val H5_HOST = "https://www.tutorapp.example/"

    // 用户协议
    const val contractUrl = "${H5_HOST}legal/contract.html"

    // 隐私政策
    const val privacyUrl = "${H5_HOST}legal/privacy.html"

    // 口令教室说明
    const val passwordClassroomUrl = "${H5_HOST}commonweb/passwordClassroom/"
}
