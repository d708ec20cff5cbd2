package com.dalvator.agencystudent.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvator.agencystudent.database.bean.ResourceDownloadBean

@Dao
interface ResourceDownloadDao {

    @Query("SELECT * FROM resource_download_bean ORDER BY create_at DESC")
    fun getAll() : List<ResourceDownloadBean>

    /**
     * REPLACE only takes effect if a caller sets an existing uid; with uid 0 each call adds a row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg downloadBeans: ResourceDownloadBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(downloadBean: ResourceDownloadBean)

    /**
     * One URL may have several rows; this returns only the newest by create_at, or null if none.
     */
    @Query("SELECT * FROM resource_download_bean WHERE originUrl = :originUrl order by create_at desc limit 1")
    fun findDownloadInfoByOriginUrl(originUrl : String) : ResourceDownloadBean?

}
