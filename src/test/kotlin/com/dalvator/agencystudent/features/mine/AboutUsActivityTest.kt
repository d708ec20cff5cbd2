/*
 * Checks the About screen's update entry. After a first launch has fetched the remote config into
 * KV, the entry shows the app's version, and a tap opens a dialog with the newer version's notes
 * from that config.
 */
package com.dalvator.agencystudent.features.mine

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AboutUsActivityTest : AppTest() {

    /** The app's version, and "check update" offers the newer version the server's config names. */
    @Test
    fun checkUpdateOffersTheServersNewVersion() {
        pastFirstStart()
        launch<Activity>()
        // The update comes from the stored remote config, so the test waits until the launch has
        // saved it.
        waitFor { KV[RemoteConfig.TABLE_NAME_REMOTE, ""].isNotEmpty() }
        val about = start<Activity>(Intent(app, AboutUsActivity::class.java))
        assertEquals("检查更新（当前版本V1.5.0）", about.findViewById<TextView>(R.id.checkAppUpdateTV).text.toString())
        about.tap(R.id.checkAppUpdateTV)
        // The dialog is read right after the tap with no wait, so it has to open synchronously.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 课堂更流畅\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.messageTextView).text.toString())
    }
}
