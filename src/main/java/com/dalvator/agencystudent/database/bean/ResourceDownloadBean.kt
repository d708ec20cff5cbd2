/*
 * Room entity recording one downloaded resource: file name, source URL, local storage path,
 * download method label and creation time. The companion builds rows whose creation time is
 * stamped when the object is constructed.
 */
package com.dalvator.agencystudent.database.bean

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
@Entity(tableName = "resource_download_bean")
data class ResourceDownloadBean(val fileName : String,
                                val originUrl : String,
                                val storagePath : String,
                                val downloadWay : String,
                                @ColumnInfo(name = "create_at") val createAt : Long = System.currentTimeMillis()) : Parcelable, Serializable {

    /**
     * Zero means not yet stored, and Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var uid : Long = 0L

    companion object {

        /**
         * Takes storagePath before originUrl, unlike the constructor, and reorders them so each
         * value lands in its own column.
         */
        fun createBean(fileName : String, storagePath : String, originUrl : String, downloadWay : String) : ResourceDownloadBean{

            return ResourceDownloadBean(fileName, originUrl,storagePath,downloadWay)
        }
    }

}
