/*
 * Parcelable participant record for a course schedule; Gson reads the user info under "u" or
 * "user_brief_info", and role() turns the bystander code into a Role.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 参与的人
 * @param bystander：为1.旁听 为2.监督 为3.旁听家长 其他.正常
 */
@Parcelize
data class ParticipantsEntity(var course_id: String,
                              var course_schedule_id: String,
                              var participant_user_id: String,
                              var paid_price: String,
                              var bystander: String? = "0",
                              @SerializedName(value = "u", alternate = ["user_brief_info"])
                              var user_brief_info: UserInfoEntity?) : Parcelable {
    /**
     * Any code but "1", "2" or "3", including null and the default "0", falls through to STUDENT;
     * for example "2" gives SUPERVISE.
     */
    fun role(): Role {
        return when (bystander) {
            "1" -> Role.BYSTANDER
            "2" -> Role.SUPERVISE
            "3" -> Role.BYSTANDER_PARENTS
            else -> Role.STUDENT
        }
    }
}
