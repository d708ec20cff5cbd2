/*
 * Account record that Gson maps from JSON, with the keys set by SerializedName. It can serve as a
 * multi-type list item and can be serialized. Only the last three fields can be changed.
 */
package com.dalvator.agencystudent.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @Description :关联按钮数据类
 */
data class AssociationUserBean(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_nick_name")
    val nickName: String,
    @SerializedName("image_file_addr")
    val userIcon: String,
    @SerializedName("mobile_phone")
    val mobile: String,
    @SerializedName("user_type")
    val userType: Int,
    var time_available: Int = 0,
    var coin_available: String?,
    var bonus_coin_available: String?
) : MultiItemEntity, Serializable{
    /**
     * This value is mutable, but getItemType never reads it.
     */
    var adapterViewType = 10

    override fun getItemType(): Int {
        // Returns 0 for every instance, whatever adapterViewType holds.
        return 0
    }
}
