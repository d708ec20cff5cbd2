/*
 * Room DAO for the event log table, with newest-first reads, inserts, deletes and a row count. The
 * methods are blocking rather than suspend, so Room rejects them on the main thread unless the
 * builder allows it.
 */
package com.dalvator.agencystudent.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.dalvator.agencystudent.database.bean.EventLogBean

@Dao
interface EventLogDao {

    @Query("SELECT * FROM event_log_bean ORDER BY create_at DESC")
    fun getAll() : List<EventLogBean>

    @Insert
    fun insertAll(vararg users: EventLogBean)

    @Insert
    fun insert(users: EventLogBean)

    @Delete
    fun delete(user: EventLogBean)

    /**
     * BETWEEN includes both ends, so rows stamped exactly at startTime or endTime match.
     */
    @Query("SELECT * FROM event_log_bean WHERE module = :module and create_at BETWEEN :startTime AND :endTime ORDER BY create_at" +
                   " DESC")
    fun queryLogByModuleAndCreateTime(module : String, startTime : Long, endTime : Long) : List<EventLogBean>

    /**
     * Offset paging: the third page of size 20 is limit 20, offset 40. Rows inserted in the
     * meantime shift later pages.
     */
    @Query("SELECT * FROM event_log_bean ORDER BY create_at DESC limit :limit offset :offset")
    fun queryLogByPage(limit : Int, offset : Int) : List<EventLogBean>

    @Query("SELECT count(*) FROM event_log_bean")
    fun queryExistedLogsCount() : Int

    @Query("DELETE FROM event_log_bean WHERE module = :module and create_at BETWEEN :startTime AND :endTime")
    fun deleteWithModuleAndCreateTime(module : String, startTime : Long, endTime : Long)

    @Query("DELETE FROM event_log_bean")
    fun deleteAll()
}
