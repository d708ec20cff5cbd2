/*
 * Covers the splash screen's branches. On first start a consent dialog appears: refusing closes
 * the app, and agreeing stores the flag and goes on to sign-in. A signed-in student goes straight
 * home. Denied storage permission offers exit or settings. A forced upgrade downloads the APK and
 * hands it to the installer. Helpers launch the app, wait for a dialog carrying a given view and
 * read its texts; tests read the activities the app started from Robolectric's record.
 */
package com.dalvator.agencystudent.features.splash

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.login.LoginActivity
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

class SplashActivityTest : AppTest() {

    /** Starts the app from its launcher and returns the first screen with the consent dialog it shows. */
    private fun launchToConsent(): Pair<Activity, Dialog> {
        val activity = launch<Activity>()
        // Runs the main looper so the dialog posted by the launched screen is showing before it is
        // read.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(R.id.licenseMessageTV).text.toString()
        assertTrue(message.contains(app.getString(R.string.app_privacy_agreement)))
        return activity to dialog
    }

    /** The showing dialog that has a view [id], once there is one; the main looper's clock stands still meanwhile, so the
     * splash's stay time does not run out first. */
    private fun showingDialogWith(id: Int): Dialog {
        // Polls against a 20-second real-time deadline; each pass runs only the looper tasks
        // already due, then sleeps 20 ms so background threads get to post the dialog.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing && dialog.findViewById<View>(id) != null) return dialog
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun refusingTheConsentClosesTheApp() {
        val (activity, dialog) = launchToConsent()
        dialog.findViewById<TextView>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
        // Refusing must not store consent; with false as the default, the key is either absent or
        // false.
        assertFalse(KV["key_agree_agreement", false])
    }

    @Test
    fun agreeingStoresTheConsentAndGoesOnToSignIn() {
        // Granting both storage permissions beforehand keeps a permission request from coming
        // between the consent and sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, dialog) = launchToConsent()
        dialog.findViewById<TextView>(R.id.confirmButton).performClick()
        assertTrue(KV["key_agree_agreement", false])
        assertFalse(dialog.isShowing)
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSignedInStudentGoesToTheHomeScreen() {
        signIn()
        val splash = launch<Activity>()
        waitFor { splash.isFinishing }
        assertEquals(
            "com.dalvator.agencystudent.features.main.MainActivity",
            shadowOf(app).nextStartedActivity?.component?.className
        )
    }

    @Test
    fun refusingStorageOffersExitOrSettings() {
        // Setting the consent flag directly skips the consent dialog, so the launch goes straight
        // to the storage permission request.
        KV["key_agree_agreement"] = true
        val splash = launch<Activity>()
        // AndPermission asks through its BridgeActivity; the system answers: denied
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val bridge = nextScreen<Activity>()
        val asked = shadowOf(bridge).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Answers every requested permission with PERMISSION_DENIED through the bridge activity's
        // callback, as the system would after the user refuses.
        bridge.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        val dialog = showingDialogWith(R.id.confirmButton)
        // Only the start of the message is checked, since more text may follow the permission
        // notice.
        assertTrue(dialog.text(R.id.messageTextView).startsWith(app.getString(R.string.splash_no_permission_text)))
        assertEquals(app.getString(R.string.splash_go_setting), dialog.text(R.id.confirmButton))
        assertEquals(app.getString(R.string.common_exit), dialog.text(R.id.cancelButton))
        dialog.findViewById<TextView>(R.id.cancelButton).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aForcedUpgradeDownloadsTheApkAndStartsTheInstaller() {
        // Makes the server report a forced upgrade for builds below code 95; the finally block
        // restores the server even when an assertion fails.
        server.forceUpgradeBelow("95")
        try {
            pastFirstStart()
            val splash = launch<Activity>()
            val dialog = showingDialogWith(R.id.upgradeButton)
            assertEquals(app.getString(R.string.exit), dialog.text(R.id.cancelButton))
            dialog.findViewById<TextView>(R.id.upgradeButton).performClick()
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            val apk = File(Environment.getExternalStorageDirectory(), "${app.getString(R.string.app_name_english)}/apk/superCoaching.apk")
            // The installer must receive a FileProvider content URI for the downloaded file, which
            // sits in the external storage folder named by app_name_english.
            assertEquals(FileProvider.getUriForFile(app, "com.dalvator.agencystudent.fileProvider", apk), install.data)
            // Compares the saved file byte for byte with a fresh download from the config's
            // apkUrl, so a partly written file fails.
            assertArrayEquals(URL(RemoteConfig.getUpgradeInfo()!!.upgradeContent.apkUrl).readBytes(), apk.readBytes())
            assertTrue(splash.isFinishing)
        } finally {
            // the seed config again for the next test
            server.stop()
        }
    }
}
