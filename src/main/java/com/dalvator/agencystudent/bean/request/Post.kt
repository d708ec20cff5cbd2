/*
 * Holds one feed post parsed by Gson from snake_case keys, and lets it pass between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must agree on field order.
 * The two strings come first. Each nullable object or Int follows behind a presence flag: 1 and
 * then its data, or 0 alone. FeedMsg, FeedContent and FeedUser are written and read through their
 * own writeToParcel and CREATOR.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Post(
    @SerializedName("publish_time")
    var publishTime: String?,
    @SerializedName("publish_time_msg")
    var publishTimeMsg: String?,
    @SerializedName("feed_msg")
    var feedMsg: FeedMsg?,
    var content: FeedContent?,
    @SerializedName("post_type")
    var postType: Int?,
    var user: FeedUser?
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A flag of 0 yields null and
     * reads nothing more for that field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) FeedMsg.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) FeedContent.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) FeedUser.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publishTime)
        parcel.writeString(publishTimeMsg)
        if (feedMsg != null) {
            parcel.writeInt(1)
            feedMsg?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (content != null) {
            parcel.writeInt(1)
            content?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // postType is a boxed Int?, so the flag is what tells null apart from a real value such as
        // 0.
        if (postType != null) {
            parcel.writeInt(1)
            parcel.writeInt(postType!!)
        } else {
            parcel.writeInt(0)
        }
        if (user != null) {
            parcel.writeInt(1)
            user?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            return Post(parcel)
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }

        const val POST_TYPE_TEXT = 1
        const val POST_TYPE_IMAGE = 2
        const val POST_TYPE_VIDEO = 3
        const val POST_TYPE_COURSE =4
    }
}
