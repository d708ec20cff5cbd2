/*
 * Builds one process-wide Room database holding the event log and resource download tables, and
 * hands out the two DAOs bound to it. Callers go through getInstance, which creates the database
 * lazily on first use and returns the same object afterwards. The open helper factory set up in
 * buildDatabase enables write-ahead logging and asynchronous checkpoints.
 */
package com.dalvator.agencystudent.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zaltatro.android.room.WCDBOpenHelperFactory
import com.dalvator.agencystudent.database.bean.EventLogBean
import com.dalvator.agencystudent.database.bean.ResourceDownloadBean
import com.dalvator.agencystudent.database.dao.EventLogDao
import com.dalvator.agencystudent.database.dao.ResourceDownloadDao

@Database(entities = [EventLogBean::class, ResourceDownloadBean::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun eventLogDao(): EventLogDao
    abstract fun resourceDownloadDao(): ResourceDownloadDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: reading the volatile field without a lock skips
            // synchronization once it is set, and the second check inside the lock stops two
            // threads that both saw null from building two databases.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {

            val wcdbFactory = WCDBOpenHelperFactory()
                .writeAheadLoggingEnabled(true) // 是否开启WAL，false关闭。
                .asyncCheckpointEnabled(true)

            // Room is given this absolute path under the app's database directory, so the file on
            // disk is named db.
            val databaseFile = context.getDatabasePath("db")
            return Room.databaseBuilder(
                    context,AppDatabase::class.java, databaseFile.absolutePath)
                .openHelperFactory(wcdbFactory)
                .build()
        }
    }
}
