/*
 * Holds one page of feed items: an offset string, the no_more_date flag and a list of FeedBean.
 * The whole page can be copied through a Parcel, and each nullable field is written behind its own
 * presence flag.
 */
package com.dalvator.agencystudent.bean.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class FeedListBean(
        var offset:String?,
        @SerializedName("no_more_date")
        var noMoreDate:Boolean?,
        val feeds:List<FeedBean>?
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offset)
        // A nullable Boolean takes two ints, a presence flag and then 1 for true or 0 for false.
        // For example, false is written as 1, 0, and null as a single 0.
        if (noMoreDate!=null){
            parcel.writeInt(1)
            parcel.writeInt(if (noMoreDate!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        if (feeds!=null){
            parcel.writeInt(1)
            parcel.writeInt(feeds.size)
            feeds.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedListBean> {
        override fun createFromParcel(parcel: Parcel): FeedListBean {
            return FeedListBean(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) {
                        // The writer put the count before the items, so the list can be sized up
                        // front and exactly that many FeedBean records are read. A non-null empty
                        // list is written as 1, 0 and reads back as an empty list, not null.
                        val count = parcel.readInt()
                        ArrayList<FeedBean>(count).apply{
                            repeat(count) { this.add(FeedBean.createFromParcel(parcel))}
                        }
                    } else null
            )
        }

        override fun newArray(size: Int): Array<FeedListBean?> {
            return arrayOfNulls(size)
        }
    }
}
