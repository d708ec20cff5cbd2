/*
 * Room entity for one log entry: a module tag, a message, and a creation time in epoch
 * milliseconds.
 */
package com.dalvator.agencystudent.database.bean

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
@Entity(tableName = "event_log_bean")
data class EventLogBean(val module : String, val msg : String, @ColumnInfo(name = "create_at") val createAt : Long = System.currentTimeMillis()) : Parcelable,
                                                                                                                 Serializable {
    /**
     * Left at 0 so Room generates the key on insert. It sits outside the constructor, so
     * data-class equals and copy ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var uid : Long = 0L

}
