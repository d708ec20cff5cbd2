/*
 * Holds one user's profile fields as a Parcelable data record, so it can be passed between Android
 * components, and picks which of its two image fields to use.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LectureEntity(
    var user_id: String,
    var user_true_name: String = "",//用户真实姓名
    var user_nick_name: String = "",//用户昵称
    var mobile_phone: String = "",//手机
    var image_file_addr: String? = "",//头像
    var image_file_url: String?,//宣传头像
    var school_id: String = "",//学校ID
    var address_str: String = "",//地址
    var zone_id: String = "",    //小区
    var county_district_id: String = "",  //区县（区）
    var city_id: String = "", //地级市（市）
    var province_id: String = "",   //省份
    var user_gender: String = "",   //用户性别
    var user_type: String = "",   //用户类型
    var birthday: String = "",   //生日
    var curr_school_year: String = "",   //当前届别ID
    var registration_time: String = "",   //注册时间
    var description: String? = "",   //备注信息
    var is_give: String = "",
    var sc_coins: String = "",   //币数
    var school_name: String = "", //学校名称
    var grade_name: String = "", //年级名称
    var region_user_name: String?,//区域归属
    var courses_number: String?//课程数量

) : Parcelable {
    /**
     * 优先网络图片地址，没有网络图片地址的使用本地图片地址
     */
    fun getTeacherImageUrl(): String {
        // The URL field wins whenever it is non-null and non-empty, even if image_file_addr is
        // also set.
        if (!image_file_url.isNullOrEmpty()) {
            // The !! cannot throw here, because the check above rules out null.
            return image_file_url!!
        }
        if (!image_file_addr.isNullOrEmpty()) {
            return image_file_addr!!
        }
        // When both fields are null or empty, the result is an empty string, never null.
        return ""
    }
}
