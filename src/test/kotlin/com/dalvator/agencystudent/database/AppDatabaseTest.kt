/*
 * Drives the two DAOs of one shared AppDatabase. Event logs are inserted, read by module and time
 * span and by page, then deleted one by one and by span. Download records for one origin URL are
 * inserted twice, and one is rewritten through its uid. The work runs on one worker thread, and
 * get() waits for it, so a failing assertion reaches JUnit as an exception.
 */
package com.dalvator.agencystudent.database

import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.database.bean.EventLogBean
import com.dalvator.agencystudent.database.bean.ResourceDownloadBean
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executors

class AppDatabaseTest : AppTest() {

    /**
     * The closing let turns the future's result into Unit, the return type JUnit needs for a test
     * method.
     */
    @Test
    fun keepsEventLogsAndDownloadRecords() = Executors.newSingleThreadExecutor().submit {
        // Room refuses the main thread
        val db = AppDatabase.getInstance(app)
        val events = db.eventLogDao()
        events.deleteAll()
        events.insertAll(EventLogBean("class", "join", 100), EventLogBean("class", "leave", 200), EventLogBean("login", "ok", 150))
        // both ends of the period count, newest first
        assertEquals(listOf("leave", "join"), events.queryLogByModuleAndCreateTime("class", 100, 200).map { it.msg })
        assertEquals(listOf("ok"), events.queryLogByPage(1, 1).map { it.msg })
        events.delete(events.getAll().first { it.msg == "ok" })
        // A span of 100 to 100 matches only "join", so with "ok" already gone, "leave" is the only
        // record left.
        events.deleteWithModuleAndCreateTime("class", 100, 100)
        assertEquals(listOf("leave"), events.getAll().map { it.msg })

        val downloads = db.resourceDownloadDao()
        downloads.insert(ResourceDownloadBean("a.png", "https://x/a.png", "/old", "okdownload", 1))
        downloads.insert(ResourceDownloadBean("a.png", "https://x/a.png", "/new", "okdownload", 2))
        val newest = downloads.findDownloadInfoByOriginUrl("https://x/a.png")!!
        assertEquals("/new", newest.storagePath)
        // a record with the uid of a stored one replaces it
        downloads.insert(ResourceDownloadBean("a.png", "https://x/a.png", "/again", "okdownload", 3).apply { uid = newest.uid })
        assertEquals(listOf("/again", "/old"), downloads.getAll().map { it.storagePath })
    }.get().let { }
}
