/*
 * Drives the classroom-password screen end to end: each test signs in, opens the screen through
 * Navigator, enters a password and clicks submit, then waits for the app's asynchronous reply. A
 * known password must start the live-class activity. An unknown one must show the server's message
 * as a toast and start nothing.
 */
package com.dalvator.agencystudent.features.profile.passwordliveroom

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PasswordClassRoomActivityTest : AppTest() {

    /** Signs in, opens the classroom-password screen as Mine does and submits this password. */
    private fun submit(password: String) {
        val login = signIn()
        Navigator.showPasswordClassRoomActivity(login)
        val screen = nextScreen<Activity>()
        screen.findViewById<EditText>(R.id.passwordET).setText(password)
        screen.findViewById<View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun theSeedClassroomPasswordEntersItsLiveStreamClass() {
        submit("50005")
        // The reply arrives asynchronously, so the test polls until a start is recorded; peeking
        // leaves it in place for the next line to consume.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(
            "com.dalvator.agencystudent.features.liveclass.rtmp.LiveClassRTMPActivity",
            shadowOf(app).nextStartedActivity.component!!.className
        )
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        submit("12345")
        waitFor { ShadowToast.showedToast("该口令教室不存在，请输入正确的口令！") }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
