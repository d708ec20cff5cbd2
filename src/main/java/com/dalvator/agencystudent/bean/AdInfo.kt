/*
 * Carries two image-and-link pairs that Gson fills from JSON and that can pass between Android
 * components as a Parcel.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys image_url and href fill the first pair, and the _v1 keys fill the second pair.
 */
data class AdInfo(@SerializedName("image_url")
                  var firstImageUrl:String,@SerializedName("href")
                  var firstHref:String,@SerializedName("image_url_v1")
                  var secondImageUrl:String,@SerializedName("href_v1")
                  var secondHref:String):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstImageUrl)
        parcel.writeString(firstHref)
        parcel.writeString(secondImageUrl)
        parcel.writeString(secondHref)
    }

    companion object CREATOR:Parcelable.Creator<AdInfo>{
        override fun newArray(size: Int): Array<AdInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads the four strings in the order writeToParcel wrote them; changing either order
         * would mix up images and links.
         */
        override fun createFromParcel(`in`: Parcel): AdInfo {
            return AdInfo(`in`.readString(),`in`.readString(),`in`.readString(),`in`.readString())
        }
    }
}
