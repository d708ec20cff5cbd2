package com.dalvator.agencystudent.features.splash

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.login.LoginActivity
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.utils.DomainManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : AppTest() {

    /** Starts the app from its launcher and returns the first screen with the consent dialog it shows. */
    private fun launchToConsent(): Pair<Activity, Dialog> {
        val activity = launch<Activity>()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(R.id.licenseMessageTV).text.toString()
        assertTrue(message.contains(app.getString(R.string.app_privacy_agreement)))
        return activity to dialog
    }

    @Test
    fun refusingTheConsentClosesTheApp() {
        val (activity, dialog) = launchToConsent()
        dialog.findViewById<TextView>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(KV["key_agree_agreement", false])
    }

    @Test
    fun agreeingStoresTheConsentAndGoesOnToSignIn() {
        // the server's address, as the setting gives it
        KV["server_ip"] = "127.0.0.1"
        DomainManager.loadLocalIp()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, dialog) = launchToConsent()
        dialog.findViewById<TextView>(R.id.confirmButton).performClick()
        assertTrue(KV["key_agree_agreement", false])
        assertFalse(dialog.isShowing)
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
