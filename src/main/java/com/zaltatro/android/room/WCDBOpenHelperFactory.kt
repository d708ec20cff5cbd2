package com.zaltatro.android.room

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Room's open-helper factory for the app database: it hands on to the framework SQLite helper
 * (androidx.sqlite) and applies the options set here to every helper it creates.
 */
class WCDBOpenHelperFactory : SupportSQLiteOpenHelper.Factory {

    private var writeAheadLoggingEnabled = false
    private var asyncCheckpointEnabled = false

    /**
     * Opens the database in write-ahead-log mode, so reads go on while a write runs.
     */
    fun writeAheadLoggingEnabled(enabled: Boolean) = apply {
        writeAheadLoggingEnabled = enabled
    }

    /**
     * Asks for the log to be copied back into the database off the writing thread. Framework
     * SQLite copies it itself when the log grows (wal_autocheckpoint), so this is only recorded.
     */
    fun asyncCheckpointEnabled(enabled: Boolean) = apply {
        asyncCheckpointEnabled = enabled
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // A new framework factory is made for each database, and the configuration goes to it
        // unchanged.
        val helper = FrameworkSQLiteOpenHelperFactory().create(configuration)
        // This is set before the helper is returned, so it applies when the database first opens.
        helper.setWriteAheadLoggingEnabled(writeAheadLoggingEnabled)
        return helper
    }
}
