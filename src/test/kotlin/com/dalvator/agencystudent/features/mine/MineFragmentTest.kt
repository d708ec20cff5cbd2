/*
 * Tests the Mine tab of Main: signing out and opening password change. mineTab grants camera and
 * microphone, signs in, starts Main the way Login does, and picks the second tab; both tests start
 * from there. Logout is checked through LoginManager, the stored account and the next started
 * screen. Password change is checked through the phone field that the next screen fills in.
 */
package com.dalvator.agencystudent.features.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.features.login.LoginActivity
import com.dalvator.agencystudent.features.mine.passwordsetting.ChangePasswordActivity
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MineFragmentTest : AppTest() {

    /** Signed in, Main (as Login starts it) with its Mine tab chosen. */
    private fun mineTab(): Activity {
        // Granted before Main starts, so no permission prompt gets in the way of the taps.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn()
        val main = start<Activity>(Intent().setClassName(app, "com.dalvator.agencystudent.features.main.MainActivity"))
        main.tap(R.id.tab2Layout)
        return main
    }

    @Test
    fun logoutForgetsTheAccountAndOpensLogin() {
        val main = mineTab()
        main.tap(R.id.logoutLayout)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定要退出登录吗？", dialog.findViewById<TextView>(R.id.messageTextView).text.toString())
        // There is no wait after confirming, so logout must clear the account and finish Main
        // within this click.
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        assertFalse(LoginManager.isLoggedIn)
        assertNull(KV.getParcelable("KEY_ACCOUNT_ENTITY", AccountEntity::class.java))
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun changingThePasswordFromMineKeepsTheStudentsPhone() {
        val main = mineTab()
        main.tap(R.id.passwordChangeLayout)
        val change = nextScreen<ChangePasswordActivity>()
        val phone = change.findViewById<EditText>(R.id.phoneNumberEditText)
        // Spaces are removed so that a grouped display of the number still matches.
        assertEquals("13800000001", phone.text.toString().replace(" ", ""))
        // Here the field is disabled; on the forgot-password path from Login the same field stays
        // editable.
        assertFalse(phone.isEnabled)
    }
}
