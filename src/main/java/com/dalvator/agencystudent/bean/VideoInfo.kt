/*
 * Holds a video's file, pixel size, cover image, title and description, and carries it between
 * Android components as a Parcelable. create builds an instance from loose fields, writeToParcel
 * and CREATOR must use the same field order, and isValid and isVertical are derived from the
 * stored values.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class VideoInfo(var file:String?,var width:Int? = 0,var height:Int? = 0, var videoHeadImg:String? = null,var title:String? = "",
                     var description:String? = "") : Parcelable{

    companion object{

        const val RATIO:Float = 16f/9f

        private const val WIDTH_RATIO:Float = 16f

        private const val HEIGHT_RATIO:Float = 9f

        /**
         * Returns null only for a non-null empty file; a null file still yields an instance, which
         * isValid then reports as false. Title keeps its default empty string.
         */
        fun create(file:String?, width:Int?, height:Int?, description: String?, videoHeadImg:String?):VideoInfo?{

            if(file != null && file.isEmpty()){
                return null
            }

            return VideoInfo(file).apply {
                this.width = width;
                this.height = height;
                this.description = description
                this.videoHeadImg = videoHeadImg
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoInfo> {
            // each nullable size is preceded by a flag telling whether it was written
            override fun createFromParcel(parcel: Parcel) = VideoInfo(parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(), parcel.readString(), parcel.readString())
            override fun newArray(size: Int): Array<VideoInfo?> = arrayOfNulls(size)
        }

    }

    val isValid:Boolean get(){
        return !this.file.isNullOrEmpty();
    }

    /**
     * True only when both sizes are set and height exceeds width, e.g. 720 by 1280 gives true,
     * while 1280 by 720 or a square gives false.
     */
    val isVertical:Boolean get(){
        width?.run{
            return  height != null && height!! > this
        }
        return false;
    }


    override fun describeContents() = 0

    /**
     * Field order must match createFromParcel. Each size is written as flag 1 plus value, or flag
     * 0 alone, e.g. null width and height 720 writes 0, 1, 720.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(file)
        if(width!= null){
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        }
        else{
            parcel.writeInt(0)
        }
        if(height!= null){
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(videoHeadImg)
        parcel.writeString(title)
        parcel.writeString(description)
    }
}
