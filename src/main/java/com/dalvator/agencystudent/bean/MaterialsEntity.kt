/*
 * Holds one material record that Gson parses from JSON, and passes it between Android components
 * as a Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in exactly
 * the same order. Each nullable value (the file list, the zip and the process state) is preceded
 * by an int flag of 1 or 0. imageFiles filters the attached files by type, and isCanUse decides
 * from the process state whether the material can be used.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MaterialsEntity(
    var material_id: String,
    var material_name: String,
    var author_user_id: String,
    var material_format_type: String,
    var creation_time: String,
    @SerializedName("file_items")
    var fileItems: MutableList<LiveFileItemEntity>?,
    var file_zip: LiveFileZip?,
    var author_details: UserInfoEntity,
    var material_cat: String,
    var material_type: String,
    @SerializedName("material_file_process_state")
    var materialFileProcessState: Int? = -1,//0 未处理 4成功 3失败
    @Transient
    var selectedIndex:String = "0"
) : Parcelable {

    fun getMaterialID(): String {
        return material_id
    }

    /**
     * Returns an empty list when fileItems is null, so callers never get null.
     */
    fun imageFiles() = fileItems?.filter { FileType.isImageFile(it.file_type) } ?: listOf()

    /**
     * Null, 0 and 4 count as usable. For example, state 3 gives false, and the default -1 also
     * gives false because it matches neither null nor a listed constant.
     */
    fun isCanUse(): Boolean {
        when (materialFileProcessState) {
            null, MATERIAL_FILE_PROCESS_STATUS_NORMAL, MATERIAL_FILE_PROCESS_STATUS_SUCCESS -> return true
            else -> return false
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(material_id)
        parcel.writeString(material_name)
        parcel.writeString(author_user_id)
        parcel.writeString(material_format_type)
        parcel.writeString(creation_time)
        // The leading flag tells createFromParcel whether a count and items follow. A null list is
        // written as flag 0, while an empty list is written as flag 1 with size 0, so the two stay
        // distinct.
        if (fileItems != null) {
            parcel.writeInt(1)
            parcel.writeInt(fileItems!!.size)
            fileItems!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (file_zip != null) {
            parcel.writeInt(1)
            file_zip?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // author_details is written without a flag and read back without one, so it must be
        // non-null here.
        author_details.writeToParcel(parcel, 0)
        parcel.writeString(material_cat)
        parcel.writeString(material_type)

        if (materialFileProcessState == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(materialFileProcessState!!)
        }
        // selectedIndex is @Transient, so Gson skips it, but it still travels through the parcel.
        parcel.writeString(selectedIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MaterialsEntity> {
        override fun createFromParcel(parcel: Parcel): MaterialsEntity? {
            val materialID = parcel.readString()
            val materialName = parcel.readString()
            val authorUserId = parcel.readString()
            val materialFormatType = parcel.readString()
            val creationTime = parcel.readString()
            val fileItems: MutableList<LiveFileItemEntity>?
            if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                fileItems = ArrayList(len)
                for (i in 0 until len) {
                    val item = LiveFileItemEntity.CREATOR.createFromParcel(parcel)
                    fileItems.add(item)
                }
            } else {
                fileItems = null
            }
            val fileZip = if (parcel.readInt() != 0) {
                LiveFileZip.CREATOR.createFromParcel(parcel)
            } else null

            val author = UserInfoEntity.CREATOR.createFromParcel(parcel)
            val materialCat = parcel.readString()
            val materialKind = parcel.readString()

            // A 0 flag restores null rather than the -1 default, and isCanUse then treats that
            // null as usable.
            val materialFileProcessState = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else null
            val selectedIndex = parcel.readString()

            // Each !! throws if a string that must be non-null was written as null.
            return MaterialsEntity(
                materialID!!,
                materialName!!,
                authorUserId!!,
                materialFormatType!!,
                creationTime!!,
                fileItems,
                fileZip,
                author!!,
                materialCat!!,
                materialKind!!,
                materialFileProcessState,
                selectedIndex!!
            )
        }

        override fun newArray(size: Int): Array<MaterialsEntity?>? {
            return arrayOfNulls(size)
        }

    }

    companion object {



        /**
         * Process state codes compared by isCanUse.
         */
        const val MATERIAL_FILE_PROCESS_STATUS_NORMAL     = 0 //0 未处理
        const val MATERIAL_FILE_PROCESS_STATUS_SUCCESS   = 4 //4 成功
        const val MATERIAL_FILE_PROCESS_STATUS_FAIL     = 3  //3 失败

        @JvmField
        val CREATOR: Parcelable.Creator<MaterialsEntity> = Creator()

    }
}
