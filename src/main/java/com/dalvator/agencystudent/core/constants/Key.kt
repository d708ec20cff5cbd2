package com.dalvator.agencystudent.core.constants

/**
 * KV keys that are built from a value (phone number, user id).
 */
object Key {

    // 密码登录连续出错后被锁定的时间点，按手机号分开记录
    fun getLoginByPasswordErrorTimeKey(phone: String) = "key_login_by_password_error_time_$phone"

    // 老师画笔图片地址，按老师的 userID 分开记录
    fun getTeacherRenderImgUrlKy(teacherId: String) = "key_teacher_render_img_url_$teacherId"
}
