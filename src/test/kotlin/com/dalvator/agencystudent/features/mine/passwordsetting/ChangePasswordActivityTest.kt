/*
 * Tests password reset and the rules the new-password screen keeps. The first test goes from the
 * sign-in screen through the code screen to the new-password screen, then signs in with the new
 * password to show the server kept it. It stops the server at the end because it changed a seed
 * password. The second test starts the new-password screen directly with a phone and a code in its
 * extras, then checks strength, matching and the server's refusal.
 */
package com.dalvator.agencystudent.features.mine.passwordsetting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.AccountEntity
import com.dalvator.common.extensions.KV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChangePasswordActivityTest : AppTest() {

    /** Forgot password on the sign-in screen, a code, a new password twice: the server then takes the new one. */
    @Test
    fun aResetPasswordIsTheOneTheServerTakes() {
        val login = toLogin<Activity>()
        login.type(R.id.phoneNumberEditText, "13800000003")
        login.tap(R.id.changePasswordTV)
        val change = nextScreen<ChangePasswordActivity>()
        // Reached from Login, the phone field stays editable, unlike the path from Mine.
        assertTrue(change.findViewById<EditText>(R.id.phoneNumberEditText).isEnabled)
        change.tap(R.id.getVCodeBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // The code is taken from the test server for this phone.
        change.type(R.id.vCodeEditText, server.lastVerificationCode("13800000003"))
        change.tap(R.id.nextBtn)

        val reset = nextScreen<ResetPasswordActivity>()
        reset.type(R.id.passwordEditText1, "newpass2025")
        reset.type(R.id.passwordEditText2, "newpass2025")
        reset.tap(R.id.confirmButton)
        waitFor { reset.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // Finishing the reset screen also finishes the code screen beneath it.
        assertTrue(change.isFinishing)

        // Login is still open underneath, so the new password is typed there.
        login.type(R.id.passwordEditText, "newpass2025")
        login.tap(R.id.loginBtn)
        waitFor { login.isFinishing }
        assertEquals("100003", KV.getParcelable("KEY_ACCOUNT_ENTITY", AccountEntity::class.java)!!.accountDetails.user_id)
        server.stop() // the next test's server starts from the seed passwords again
    }

    /** 8 to 32 characters with a digit and a letter, typed twice the same; the server's refusal shows under the fields. */
    @Test
    fun theNewPasswordMustBeStrongEqualAndCarryTheRightCode() {
        // Started directly with a phone and a code as extras, skipping the code screen.
        val reset = start<ResetPasswordActivity>(
            Intent(app, ResetPasswordActivity::class.java)
                .putExtra("key_phone_number", "13800000003")
                .putExtra("key_v_code", "000000")
        )
        val confirm = reset.findViewById<View>(R.id.confirmButton)
        val tip = reset.findViewById<TextView>(R.id.errorTip)
        fun enter(first: String, second: String) {
            reset.type(R.id.passwordEditText1, first)
            reset.type(R.id.passwordEditText2, second)
        }
        // Letters only, digits only, and seven characters each keep the button disabled; the rule
        // needs a letter, a digit and at least 8 characters.
        enter("abcdefgh", "abcdefgh")
        assertFalse(confirm.isEnabled)
        enter("12345678", "12345678")
        assertFalse(confirm.isEnabled)
        enter("abcdef1", "abcdef1")
        assertFalse(confirm.isEnabled)

        // Both entries are strong but differ, so the tap shows the tip and a toast and the screen
        // stays open.
        enter("abcdefg1", "abcdefg2")
        reset.tap(R.id.confirmButton)
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        assertFalse(reset.isFinishing)

        Thread.sleep(510) // the button takes no second tap within 500 ms
        // Upper-case letters also pass the strength rule; with the entries now matching, the tap
        // reaches the server, and its refusal text fills the tip.
        enter("ABCDEFG1", "ABCDEFG1")
        reset.tap(R.id.confirmButton)
        waitFor { tip.text.toString() == "验证码错误" }
        assertEquals(View.VISIBLE, tip.visibility)
        assertFalse(reset.isFinishing)
    }
}
