/*
 * Opens the year bill screen with today's month as chooseMonth. It checks the year totals and the
 * twelve month rows against three posted bills, one of them dated a year ago.
 */
package com.wx.account.koala.ui.home.bill

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.wx.account.koala.R
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class KLBillActivityTest : BillServerTest() {

    @Test
    fun showsTheYearAndEachMonthOfTheChosenMonth() {
        logIn()
        val today = LocalDate.now()
        // The year-old 工资 of 7 must not count: income shows 100.00 and the balance 100 − 12.50 =
        // 87.50.
        postBills(bill(2, "餐饮", "12.5"), bill(1, "工资", "100"), bill(1, "工资", "7", today.minusYears(1)))
        val intent = Intent(RuntimeEnvironment.getApplication(), KLBillActivity::class.java)
            .putExtra("chooseMonth", today.toString().substring(0, 7))
        val activity = Robolectric.buildActivity(KLBillActivity::class.java, intent).setup().get()

        waitUntil { activity.findViewById<TextView>(R.id.tv_year_income).text == "收入：100.00" }
        assertEquals("支出：12.50", activity.findViewById<TextView>(R.id.tv_year_expend).text)
        assertEquals("结余：87.50", activity.findViewById<TextView>(R.id.tv_year_balance).text)
        val months = (activity.findViewById<RecyclerView>(R.id.rv_year_bill).adapter as BaseQuickAdapter<*, *>).data
        // Months run from 12 down to 1, so month m sits at index 12 − m; for example, month 3 is
        // at index 9.
        assertEquals((12 downTo 1).toList(), months.map { (it as Triple<*, *, *>).first })
        // Each row is a Triple of the month number, the income and the expense, with both amounts
        // as two-decimal strings.
        assertEquals(Triple(today.monthValue, "100.00", "12.50"), months[12 - today.monthValue])
    }
}
