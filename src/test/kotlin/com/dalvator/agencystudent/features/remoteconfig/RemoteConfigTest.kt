/*
 * Starts the app past its first-run step and waits until the splash has stored the server's config
 * under RemoteConfig's key. It then checks the upgrade fields parsed from that config.
 */
package com.dalvator.agencystudent.features.remoteconfig

import android.app.Activity
import com.dalvator.agencystudent.AppTest
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Test

class RemoteConfigTest : AppTest() {

    @Test
    fun theSplashLoadsTheServersConfig() {
        pastFirstStart()
        launch<Activity>()
        waitFor { KV[RemoteConfig.TABLE_NAME_REMOTE, ""].isNotEmpty() }
        val upgrade = RemoteConfig.getRemoteConfig()!!.upgradeInfo
        assertEquals("95", upgrade.currentVersionCode)
        assertEquals("https://www.tutorapp.example/files/apk/student-2.0.0.apk", upgrade.upgradeContent.apkUrl)
    }
}
