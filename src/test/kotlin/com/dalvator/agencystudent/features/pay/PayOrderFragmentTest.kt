package com.dalvator.agencystudent.features.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXPayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "h2000dp")
class PayOrderFragmentTest : AppTest() {

    /** Signed in, WeChat installed on the device, the top-up screen opened as Navigator does, its data loaded. */
    private fun topUp(): Activity {
        // Only a bare package with this name is registered; no WeChat code is installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val login = signIn()
        Navigator.showPayOrderActivity(login)
        val screen = nextScreen<Activity>()
        // The balance reads as empty until it loads, so waiting on both avoids a half-filled
        // screen.
        waitFor { options(screen).isNotEmpty() && screen.text(R.id.timeAvailableTextView) != "" }
        return screen
    }

    private fun options(screen: Activity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        return (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.optionCostTextView)?.text?.toString() }
    }

    /**
     * Joins recharged and bonus coins with a slash; the seed gives 50.00 and 10.00.
     */
    private fun coins(screen: Activity) = screen.text(R.id.timeAvailableTextView) + "/" + screen.text(R.id.oldTimeAvailableTextView)

    /**
     * A missing view reads as an empty string instead of failing.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString() ?: ""

    /** WeChat's answer, which the stand-in sends to the app's entry screen: started as the system would. */
    private fun weChatAnswers(): Intent {
        // Peeking leaves the intent queued until it is the entry screen's; nextStartedActivity
        // then removes it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        return shadowOf(app).nextStartedActivity
    }

    private fun successDialogShown() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleTextView)?.text?.toString() == "支付成功"

    /**
     * One test for both WeChat answers: WXPay is a process-wide singleton holding the first test's application, so
     * a second test's WeChat answer would go to an application that is gone.
     */
    @Test
    fun weChatUnpaidShowsNoSuccessThenPaidShowsSuccessAndTheServersNewBalance() {
        val screen = topUp()
        assertEquals("138****0001", screen.text(R.id.accountTextView))
        assertEquals("50.00充值金币/10.00赠送金币", coins(screen))
        assertEquals(listOf("30元", "50元", "100元", "200元"), options(screen))

        screen.tap(R.id.topUpButton)
        start<Activity>(weChatAnswers())
        waitFor { ShadowToast.showedToast("支付取消") }
        // One more idle step, then the test checks for no success dialog and an unchanged balance.
        idle(1)
        assertEquals(false, successDialogShown())
        assertEquals("50.00充值金币/10.00赠送金币", coins(screen))

        // Picks the second option, 50元.
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        WXPayStandIn.payNextOrder()
        // Pauses longer than 500 ms before the second tap on the same button.
        Thread.sleep(600)
        screen.tap(R.id.topUpButton)
        val answer = weChatAnswers()
        // The answer's prepay id names the order to mark paid; the assert shows the server found
        // it.
        assertTrue(server.markOrderPaid(answer.getStringExtra("wxapi_prepay_id")))
        start<Activity>(answer)

        // After paying 50 the balance goes to 100.00 recharged (50 + 50) and 15.00 bonus (10 + 5).
        waitFor { coins(screen) == "100.00充值金币/15.00赠送金币" }
        assertTrue(successDialogShown())
    }

    @Test
    fun aCancelledAlipayPaymentGivesItsMessage() {
        val screen = topUp()
        screen.tap(R.id.alipayLineraLayout)
        screen.tap(R.id.topUpButton)
        waitFor { ShadowToast.showedToast("支付取消") }
        assertEquals(false, successDialogShown())
        // The Alipay cancel must not have queued the WeChat entry screen.
        assertNotEquals(WXPayEntryActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
    }
}
