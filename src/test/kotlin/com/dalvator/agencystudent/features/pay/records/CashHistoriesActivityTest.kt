/*
 * Checks the transaction history screen: the account header, the first page of 20 transactions
 * newest first, and loading the remaining 5 of the seed's 25 once the list is scrolled to its end.
 * column reads one text view from each row laid out on screen.
 */
package com.dalvator.agencystudent.features.pay.records

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test

class CashHistoriesActivityTest : AppTest() {

    private fun column(screen: Activity, id: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows without that view are skipped, and rows off screen are not read.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** The seed holds 25 transactions: a page of 20, newest first, then the rest when the list is scrolled to its end. */
    @Test
    fun listsTheAccountAndTheServersTransactionsPageByPage() {
        val login = signIn()
        Navigator.showCashHistoriesActivity(login)
        val screen = nextScreen<Activity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { column(screen, R.id.historyAmountTextView).isNotEmpty() }
        assertEquals("13800000001", screen.findViewById<TextView>(R.id.currentAccountValue).text.toString())
        assertEquals("可用金币 60.00", screen.findViewById<TextView>(R.id.remainingTimeValue).text.toString())
        assertEquals(
            listOf("课程通讯费：第2讲 认识分数", "课程通讯费：Lesson 4 Colours", "课程通讯费：第1讲 分数的由来"),
            column(screen, R.id.historyTitleTextView).take(3)
        )
        assertEquals(listOf("-12.00", "-8.00", "-12.00"), column(screen, R.id.historyAmountTextView).take(3))
        assertEquals(20, list.adapter!!.itemCount)

        // Scrolling far past the end loads the next page; the second scroll brings the newly added
        // last row into view so column can read it.
        list.scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount == 25 }
        list.scrollBy(0, 100_000)
        // The oldest entry is the top-up of 100 with 15 bonus.
        assertEquals("+100.00（赠15.00）", column(screen, R.id.historyAmountTextView).last())
    }
}
