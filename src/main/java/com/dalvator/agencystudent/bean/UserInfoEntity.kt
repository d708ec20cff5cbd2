/*
 * A user profile record that moves through three channels: Gson JSON (also produced by toString),
 * Java serialization, and a hand-written Android Parcelable. writeToParcel and
 * CREATOR.createFromParcel must walk the properties in the same order as the constructor. The
 * nested org uses OrgBean's own parcel methods, behind a presence flag.
 */
package com.dalvator.agencystudent.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson writes user_id under the key "d" and user_nick_name under "b", and reads either the short
 * or the full key. Every other property uses its own name as the key.
 */
data class UserInfoEntity(
        @SerializedName(value = "d", alternate = ["user_id"])
        var user_id: String = "",
        var user_true_name: String = "",
        @SerializedName(value = "b", alternate = ["user_nick_name"])
        var user_nick_name: String = "",
        var mobile_phone: String = "",
        var image_file_addr: String = "",
        var school_id: String? = "",
        var address_str: String? = "",
        var zone_id: String? = "",
        var county_district_id: String? = "",
        var city_id: String? = "",
        var province_id: String? = "",
        var user_gender: String? = "",
        var user_type: String = "",
        var birthday: String? = "",
        var curr_school_year: String? = "",
        var registration_time: String? = "",
        var description: String? = "",
        var is_give: String? = "",
        var sc_coins: String? = "",
        var school_name: String? = "",
        var org_id: String? = null,
        var org: OrgBean? = null,
        var grade_name: String = ""
) : Serializable, android.os.Parcelable {
        /**
         * Builds a new Gson on each call and returns the JSON form, so the log output shows "d"
         * and "b" rather than user_id and user_nick_name.
         */
        override fun toString(): String {
                return Gson().toJson(this)
        }

	/**
	 * Returns 0 because only strings, an int flag and the nested OrgBean are written, with no file
	 * descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order here is the read order in createFromParcel. Adding, removing or reordering a
	 * property means changing both places, or every later field will be read into the wrong slot.
	 */
	override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
		parcel.writeString(user_id)
		parcel.writeString(user_true_name)
		parcel.writeString(user_nick_name)
		parcel.writeString(mobile_phone)
		parcel.writeString(image_file_addr)
		parcel.writeString(school_id)
		parcel.writeString(address_str)
		parcel.writeString(zone_id)
		parcel.writeString(county_district_id)
		parcel.writeString(city_id)
		parcel.writeString(province_id)
		parcel.writeString(user_gender)
		parcel.writeString(user_type)
		parcel.writeString(birthday)
		parcel.writeString(curr_school_year)
		parcel.writeString(registration_time)
		parcel.writeString(description)
		parcel.writeString(is_give)
		parcel.writeString(sc_coins)
		parcel.writeString(school_name)
		parcel.writeString(org_id)
		// The int flag tells the reader whether OrgBean data follows. For example, a null org
		// writes just 0, and the reader then goes straight to grade_name.
		if (org != null) {
			parcel.writeInt(1)
			// Delegates to OrgBean, which appends its own fields inline, so OrgBean.CREATOR must
			// consume exactly what this writes.
			org!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(grade_name)
	}

        companion object {
                @JvmField
                val CREATOR: android.os.Parcelable.Creator<UserInfoEntity> = object : android.os.Parcelable.Creator<UserInfoEntity> {
                        // The arguments are positional and match the constructor: 21 strings, then
                        // the flagged org, then grade_name. The !! calls sit on the non-null
                        // String properties, which were written from non-null values.
                        override fun createFromParcel(parcel: android.os.Parcel): UserInfoEntity? {
                                return UserInfoEntity(
                                        parcel.readString()!!,
                                        parcel.readString()!!,
                                        parcel.readString()!!,
                                        parcel.readString()!!,
                                        parcel.readString()!!,
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString()!!,
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readString(),
                                        if (parcel.readInt() != 0) OrgBean.CREATOR!!.createFromParcel(parcel) else null,
                                        parcel.readString()!!
                                )
                        }

                        // Gives the framework a null-filled array of the requested length for
                        // batch unparceling.
                        override fun newArray(size: Int): Array<UserInfoEntity?> {
                                return arrayOfNulls(size)
                        }
                }
                /**
                 * A fixed stream version for Java serialization. Because it is a const in the
                 * companion, it compiles to a static field on UserInfoEntity.
                 */
                const val serialVersionUID = 123456789L
        }
}
