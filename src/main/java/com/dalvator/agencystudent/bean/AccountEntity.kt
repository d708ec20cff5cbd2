/*
 * Bundles a user's details with their token status so both travel as one object, either through an
 * Android Parcel or Java serialization. Token reads and writes go straight to the token status.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class AccountEntity(
        var accountDetails: UserInfoEntity,
        var tokenStatus: TokenStatusEntity) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // User details are written before token status, and createFromParcel reads them back in
        // this same order.
        accountDetails.writeToParcel(parcel, 0)
        tokenStatus.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getToken(): String {
        return this.tokenStatus.token
    }

    fun setToken(token: String) {
        this.tokenStatus.token = token
    }

    /**
     * Returns the object as Gson JSON instead of the data-class text form.
     */
    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountEntity> = object : Parcelable.Creator<AccountEntity> {
            override fun createFromParcel(parcel: Parcel): AccountEntity {
                return AccountEntity(
                        UserInfoEntity.CREATOR.createFromParcel(parcel),
                        TokenStatusEntity.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AccountEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
