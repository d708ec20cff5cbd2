package com.dalvator.agencystudent.features.profile.device

import android.Manifest
import android.app.Activity
import android.view.View
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class DeviceTestingActivityTest : AppTest() {

    /** Sound, microphone and camera answered as working, then the loopback network probe: the check is stored as passed. */
    @Test
    fun fourStepsStoreThePassedResult() {
        val login = toLogin<Activity>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // the device's player reads the app's sound files: one second each
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Navigator.showDeviceTestingActivity(login, DeviceTestingActivity.TYPE_OF_MINE)
        val check = nextScreen<Activity>()
        // an answer a user gives: each after the screen's 500 ms guard against double taps
        repeat(3) {
            // Lets the screen move on to the next step before it is answered.
            idle(1)
            Thread.sleep(600)
            check.tap(R.id.rightBtn)
        }
        val complete = check.findViewById<View>(R.id.completeBtn)
        assertEquals(View.VISIBLE, complete.visibility)
        // The button shows before the probe ends, but it turns enabled only afterwards.
        waitFor { complete.isEnabled }
        assertEquals(DeviceTestingActivity.TYPE_OK, KV["key_device_testing2", ""])
        check.tap(R.id.completeBtn)
        assertTrue(check.isFinishing)
    }

    /** The sound not heard: the check is stored as failed and the help entry shows. */
    @Test
    fun aFailedStepStoresTheFailureAndShowsHelp() {
        val login = toLogin<Activity>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Navigator.showDeviceTestingActivity(login, DeviceTestingActivity.TYPE_OF_MINE)
        val check = nextScreen<Activity>()
        // The left button answers no: the sound step fails while the other two pass.
        listOf(R.id.leftBtn, R.id.rightBtn, R.id.rightBtn).forEach {
            idle(1)
            Thread.sleep(600)
            check.tap(it)
        }
        val complete = check.findViewById<View>(R.id.completeBtn)
        waitFor { complete.isEnabled }
        // One failed step is enough for the stored result to be a failure.
        assertEquals(DeviceTestingActivity.TYPE_FAILURE, KV["key_device_testing2", ""])
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.helpLayout).visibility)
    }
}
