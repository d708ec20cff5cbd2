package com.dalvator.agencystudent.features.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.analyze.ReporterManager
import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.features.login.LoginActivity
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainActivityTest : AppTest() {

    /** Main, started as Login and Splash start it (its route, no extras). */
    private val main = "com.dalvator.agencystudent.features.main.MainActivity"

    @Before
    fun allowWhatMainAsks() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    private fun storedAccount() = KV.getParcelable("KEY_ACCOUNT_ENTITY", AccountEntity::class.java)

    /** The student signed in again on another device: the session this one keeps is refused with 110. */
    @Test
    fun aSessionEndedElsewhereSignsOutToLogin() {
        // This is the session this device keeps.
        signIn()
        val kept = storedAccount()!!
        // A second sign-in of the same phone, which the server takes as the newer session.
        val elsewhere = start<Activity>(Intent(app, LoginActivity::class.java))
        elsewhere.type(R.id.phoneNumberEditText, "13800000001")
        elsewhere.type(R.id.passwordEditText, "study2024")
        elsewhere.tap(R.id.loginBtn)
        waitFor { elsewhere.isFinishing }
        // Puts back the older account, whose session the server has refused since the second
        // sign-in.
        KV.setParcelable("KEY_ACCOUNT_ENTITY", kept)
        // Clears earlier starts so the wait below sees only what the app's start opens.
        shadowOf(app).clearNextStartedActivities()

        // Started the way the launcher starts the app, not by opening Main directly.
        launch<Activity>()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val home = nextScreen<Activity>()
        assertEquals(main, home.javaClass.name)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.hintTextView) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("登录已失效，请重新登录", dialog.findViewById<TextView>(R.id.hintTextView).text.toString())
        dialog.findViewById<View>(R.id.rightButton).performClick()
        idle()
        assertTrue(home.isFinishing)
        // Confirming forgets the account and closes Main.
        assertNull(storedAccount())
        // the screen started last (after Main is brought back to the top of its task) is Login
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Signed in, Main zips the code log and the class event log and uploads each; an uploaded zip is deleted. */
    @Test
    fun theLogsAreUploadedWhenMainStarts() {
        signIn()
        // One event, so the event log has something to upload.
        ReporterManager.pushEvent(ReporterManager.eventRecordGenerator(ReporterManager.EventType.RTC_CONNECTING))
        val eventLog = FileUtils.getReporterLogFile("FiveOneStudent")
        val eventZip = File(eventLog.parentFile, "FiveOneStudent.zip")
        fun codeLog() = FileUtils.getCodeLogDir().listFiles()!!.joinToString { it.readText() }
        // Both logs must hold data before Main starts; otherwise the empty checks below would pass
        // with nothing uploaded.
        waitFor { eventLog.length() > 0 && codeLog().contains("login success") }

        start<Activity>(Intent().setClassName(app, main))
        // Uploaded means gone: no zip is left, the code log no longer has the sign-in line, and
        // the event log and its zip are deleted.
        waitFor {
            FileUtils.getZipLogFileDir().listFiles()!!.isEmpty() && !codeLog().contains("login success") &&
                !eventLog.exists() && !eventZip.exists()
        }
    }
}
