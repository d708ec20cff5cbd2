/*
 * A PDF reference made of the file, a display size and a name, parcelled as three nullable strings
 * in constructor order, with helpers that replace nulls for display.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class PDFInfo constructor(
    val file: String?,
    var fileSize: String?,
    var fileName: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(file)
        parcel.writeString(fileSize)
        parcel.writeString(fileName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The info is invalid when file is null or empty.
     */
    fun isInvalid(): Boolean = file.isNullOrEmpty()
    /**
     * Falls back to a fixed default name only when fileName is null; an empty name is returned as
     * is.
     */
    fun pdfName(): String = if (null == fileName) "SuperCoaching.pdf" else fileName!!
    /**
     * A null size becomes an empty string, so callers never receive null.
     */
    fun pdfSize(): String = if (null == fileSize) "" else fileSize!!

    companion object CREATOR : Parcelable.Creator<PDFInfo> {
        override fun createFromParcel(parcel: Parcel): PDFInfo {
            return PDFInfo(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PDFInfo?> {
            return arrayOfNulls(size)
        }
    }
}
