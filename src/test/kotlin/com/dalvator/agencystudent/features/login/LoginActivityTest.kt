/*
 * Drives the sign-in screen end to end against the test server. It covers password sign-in, the
 * lock after repeated wrong passwords, code sign-in for known and unknown phones, and the privacy
 * box that enables the button. Each test types into the fields and taps. It then waits for the
 * screen to finish or for a dialog or toast to appear, and only then reads what the app stored in
 * KV. The account stored under KEY_ACCOUNT_ENTITY is the outcome every sign-in test checks; null
 * there means no sign-in happened.
 */
package com.dalvator.agencystudent.features.login

import android.Manifest
import android.app.Activity
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    /**
     * Reads the account the app saves after sign-in; the lockout test relies on it being null
     * while nobody is signed in.
     */
    private fun storedAccount() = KV.getParcelable("KEY_ACCOUNT_ENTITY", AccountEntity::class.java)

    /** Taps [id] and returns the message of the dialog that the tap leads to. */
    private fun Activity.tapForDialog(id: Int): String {
        // The dialog from before the tap is kept so that a leftover dialog is not taken for the
        // new one; the check is by identity (!==), so even a lookalike leftover counts as old.
        val before = ShadowDialog.getLatestDialog()
        tap(id)
        // The wait also needs the message view, so a dialog of another layout showing up first
        // does not end it.
        waitFor { ShadowDialog.getLatestDialog()?.let { it !== before && it.findViewById<TextView>(R.id.messageTextView) != null } == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageTextView).text.toString()
    }

    @Test
    fun theSeedStudentSignsInWithHisPassword() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val login = toLogin<LoginActivity>()
        login.type(R.id.phoneNumberEditText, "13800000001")
        login.type(R.id.passwordEditText, "study2024")
        login.tap(R.id.loginBtn)
        waitFor { login.isFinishing }
        // The seed student's id for this phone; the token is only checked for having been stored.
        assertEquals("100001", storedAccount()!!.accountDetails.user_id)
        assertTrue(storedAccount()!!.getToken().isNotEmpty())
        assertEquals("13800000001", KV["KEY_PHONE_NUMBER", ""])

        // Main opens on today's classes; its second tab is Mine, with the student's nickname
        val main = nextScreen<Activity>()
        // Login hands over to Main once it finishes; the class is compared by name.
        assertEquals("com.dalvator.agencystudent.features.main.MainActivity", main.javaClass.name)
        main.tap(R.id.tab2Layout)
        idle()
        assertEquals("小明", main.findViewById<TextView>(R.id.userNameTV).text.toString())
    }

    /** Each wrong password shows the server's message; the sixth locks password sign-in of that phone for ten minutes. */
    @Test
    fun wrongPasswordsAreRefusedAndTheSixthLocksPasswordSignIn() {
        val login = toLogin<LoginActivity>()
        login.type(R.id.phoneNumberEditText, "13800000002")
        login.type(R.id.passwordEditText, "study2025")
        // Six wrong tries in a row each get the same wrong-password message; the lock only shows
        // on the try after these.
        repeat(6) {
            assertEquals("密码错误，请重新输入", login.tapForDialog(R.id.loginBtn))
            Thread.sleep(510) // the button takes no second tap within 500 ms
        }
        assertNull(storedAccount())

        login.type(R.id.passwordEditText, "study2024")
        val message = login.tapForDialog(R.id.loginBtn)
        // Even the right password is now refused; only the start of the lock message is matched,
        // so the exact time left does not matter.
        assertTrue(message, message.startsWith("密码错误次数过多，请9分"))
        // The pause gives any late sign-in time to land before the check that none did.
        Thread.sleep(1000)
        idle()
        assertNull(storedAccount())
    }

    @Test
    fun aCodeSignsInARegisteredPhone() {
        val login = toLogin<LoginActivity>()
        login.type(R.id.phoneNumberEditText, "13800000001")
        login.tap(R.id.changeLoginTV)
        login.tap(R.id.getVCodeBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // The code is read back from the test server rather than typed as a fixed value.
        login.type(R.id.verifyCodeEditText, server.lastVerificationCode("13800000001"))
        login.tap(R.id.loginBtn)
        waitFor { login.isFinishing }
        assertEquals("100001", storedAccount()!!.accountDetails.user_id)
    }

    @Test
    fun aCodeRegistersAnUnknownPhone() {
        val login = toLogin<LoginActivity>()
        login.type(R.id.phoneNumberEditText, "13712345678")
        login.tap(R.id.changeLoginTV)
        login.tap(R.id.getVCodeBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        login.type(R.id.verifyCodeEditText, server.lastVerificationCode("13712345678"))
        login.tap(R.id.loginBtn)
        waitFor { login.isFinishing }
        val account = storedAccount()!!
        assertEquals("13712345678", account.accountDetails.mobile_phone)
        // The new account's nickname is built from the phone's last four digits, as the expected
        // value shows.
        assertEquals("学生5678", LoginManager.nickName)
    }

    @Test
    fun signInNeedsThePrivacyBoxTicked() {
        val login = toLogin<LoginActivity>()
        login.type(R.id.phoneNumberEditText, "13800000001")
        login.type(R.id.passwordEditText, "study2024")
        val button = login.findViewById<TextView>(R.id.loginBtn)
        // The box starts ticked, so the button is enabled at once; unticking disables it, and the
        // pause lets the second tap pass the 500 ms guard.
        assertTrue(button.isEnabled)
        login.tap(R.id.privacyCheckbox)
        assertFalse(button.isEnabled)
        Thread.sleep(510)
        login.tap(R.id.privacyCheckbox)
        assertTrue(button.isEnabled)
    }
}
