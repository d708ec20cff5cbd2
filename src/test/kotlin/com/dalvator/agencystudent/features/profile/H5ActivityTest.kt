package com.dalvator.agencystudent.features.profile

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.constants.AppConsts
import com.dalvator.agencystudent.features.profile.passwordliveroom.PasswordClassRoomActivity
import com.dalvator.agencystudent.utils.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class H5ActivityTest : AppTest() {

    private val link = "hqscheme://app/profile/password_class_room"

    private fun Activity.webView(): WebView = findViewById(R.id.webView)

    /**
     * Signed in, the classroom-password page from Login loads with the session cookies; its link opens the routed screen,
     * and a link to another host's page opens that page without them.
     */
    @Test
    fun signedInPageGetsTheSessionCookiesAndRoutesItsLink() {
        val login = signIn()
        login.tap(R.id.passwordClassroomLayout)
        val page = nextScreen<Activity>()
        idle()
        val web = page.webView()
        assertEquals(AppConsts.passwordClassroomUrl, shadowOf(web).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(AppConsts.passwordClassroomUrl)
        assertTrue(cookies, cookies.contains("hq_token=${LoginManager.token}"))
        assertTrue(cookies, cookies.contains("hq_uid=${LoginManager.uid}"))

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals(PasswordClassRoomActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val elsewhere = "https://www.elsewhere.example/page.html"
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "hqscheme://app/page/h5?KEY_URL=$elsewhere"))
        val other = nextScreen<Activity>()
        idle()
        assertEquals(elsewhere, shadowOf(other.webView()).lastLoadedUrl)
        assertFalse(CookieManager.getInstance().getCookie(elsewhere).orEmpty().contains("hq_token"))
    }

    /** Signed out, the privacy page's app link asks to sign in; back steps through the page history before closing. */
    @Test
    fun signedOutLinkAsksToSignInAndBackWalksHistory() {
        val login = toLogin<Activity>()
        login.tap(R.id.privacyTextView)
        val page = nextScreen<Activity>()
        idle()
        val web = page.webView()
        assertEquals(AppConsts.privacyUrl, shadowOf(web).lastLoadedUrl)

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("LoginActivity"))

        // the page as visited, then a page it links to
        shadowOf(web).pushEntryToHistory(AppConsts.privacyUrl)
        shadowOf(web).pushEntryToHistory(AppConsts.contractUrl)
        page.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
