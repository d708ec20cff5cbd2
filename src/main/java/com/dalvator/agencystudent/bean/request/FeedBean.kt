/*
 * Wraps one Post as a list entry for the adapter library's MultiItemEntity, where getItemType
 * picks the layout. The Parcelable methods write the Post after a presence flag, so a null post
 * survives the round trip.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FeedBean(
        var post: Post?
) : Parcelable, MultiItemEntity {
    companion object CREATOR : Parcelable.Creator<FeedBean> {
        const val VIEW_TYPE_FEED_VIDEO = 0
        const val VIEW_TYPE_FEED_SHARE_VIDEO = 1
        const val VIEW_TYPE_FEED_COURSE = 2
        const val VIEW_TYPE_FEED_SHARE_COURSE = 3
        override fun createFromParcel(parcel: Parcel): FeedBean {
            // A leading 0 means writeToParcel saw a null post; any other int means Post data
            // follows.
            return FeedBean(if (parcel.readInt() != 0) Post.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<FeedBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun getItemType(): Int {
        // postType 4 gives VIEW_TYPE_FEED_COURSE (2). A postType of 3, any other value, or a null
        // post gives VIEW_TYPE_FEED_VIDEO (0), so the two share types are never returned.
        return  when(post?.postType){
            3 ->{
                VIEW_TYPE_FEED_VIDEO
            }
            4 ->{
                VIEW_TYPE_FEED_COURSE
            }
            else ->{
                VIEW_TYPE_FEED_VIDEO
            }
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (post != null) {
            dest.writeInt(1)
            post?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
