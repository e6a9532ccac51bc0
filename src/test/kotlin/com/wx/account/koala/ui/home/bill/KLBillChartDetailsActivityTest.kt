/*
 * Tests the screen that lists one category's bills for a period. The first test posts 25 餐饮
 * expenses this week, plus a 购物 expense and a 餐饮 income that must be left out. It then checks
 * pages of 20 sorted by amount, a second page loaded by a pull-up, a reload after returning from a
 * bill's details, and date order after tv_time_rank is tapped. The second test calls weekToDate on
 * an activity that is never started. The third uses tapAndWait to check that the week and month
 * tabs follow the year of the chosen period.
 */
package com.wx.account.koala.ui.home.bill

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.account.koala.R
import com.wx.account.koala.adapter.JZBillChartDetailsAdapter
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class KLBillChartDetailsActivityTest : BillServerTest() {

    @Test
    fun theCategorysBillsComeInPagesSortedByAmountOrDate() {
        logIn()
        // 25 bills of 餐饮 this week, 1.00 to 25.00, spread over its days up to today
        val monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // days is 1 on Monday up to 7 on Sunday, so it % days spreads the bills from Monday to
        // today; on a Wednesday, for example, 1, 2 and 3 land on Tuesday, Wednesday and Monday.
        val days = LocalDate.now().dayOfWeek.value
        postBills(*(1..25).map { bill(2, "餐饮", "$it", monday.plusDays((it % days).toLong())) }.toTypedArray(),
            bill(2, "购物", "99"), bill(1, "餐饮", "88"))
        val intent = Intent(RuntimeEnvironment.getApplication(), KLBillChartDetailsActivity::class.java)
            .putExtra("billName", "餐饮").putExtra("billType", 2).putExtra("statisticsMode", 1)
            .putExtra("year", LocalDate.now().year)
        val activity = Robolectric.buildActivity(KLBillChartDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_bill_detail)
        val adapter = list.adapter as JZBillChartDetailsAdapter
        waitUntil { adapter.data.size == 20 }
        // The first page is the 20 largest, 25.00 down to 6.00.
        assertEquals((25 downTo 6).map { "$it.00" }, adapter.data.map { it.billAmount })
        // The total covers the whole period, not just the page: 1 + … + 25 = 325, with the 购物 99
        // and the income 88 excluded.
        assertEquals("总支出：325.00", activity.findViewById<TextView>(R.id.tv_amount).text)

        // the next page comes with a pull-up at the end of the list
        list.scrollToPosition(adapter.itemCount - 1)
        // Waits until the list cannot scroll further down, so the drag below loads more rows
        // instead of scrolling.
        waitUntil { !list.canScrollVertically(1) }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh)
        val time = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        // A 100-pixel upward drag within 50 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 0f, 0))
        waitUntil { adapter.data.size == 25 }
        // The second page, 5.00 down to 1.00, is appended after the first 20 rows.
        assertEquals((5 downTo 1).map { "$it.00" }, adapter.data.drop(20).map { it.billAmount })

        // back from a bill's details the chart reloads with only its own two limit lines
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // position 0 is the list's header
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val chart = activity.findViewById<LineChart>(R.id.line_chart)
        val shown = chart.data
        // nextStartedActivity is the details screen opened by the click; returning RESULT_OK from
        // it starts the reload.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        waitUntil { chart.data !== shown }
        // Exactly two lines, so the reload replaced the earlier limit lines instead of adding to
        // them.
        assertEquals(2, chart.axisLeft.limitLines.size)
        // and its list is the first page again
        waitUntil { adapter.data.size != 25 }
        assertEquals((25 downTo 6).map { "$it.00" }, adapter.data.map { it.billAmount })

        activity.findViewById<TextView>(R.id.tv_time_rank).performClick()
        // Waits for 20 rows and descending order together, since the sort switch loads its data
        // asynchronously.
        waitUntil { adapter.data.map { it.billDate }.let { it.size == 20 && it == it.sortedDescending() } }
        val dates = adapter.data.map { it.billDate }
        assertEquals(dates.sortedDescending(), dates)
        // The newest date is today, Monday plus days − 1, written as 年/月/日 in place of the two
        // dashes of the ISO form; being zero-padded, these strings sort in date order.
        assertEquals(monday.plusDays(days - 1L).toString().replaceFirst("-", "年").replace("-", "月") + "日", dates[0])
    }

    @Test
    fun aWeeksDatesRunFromMondayAsTheServerCountsWeeks() {
        // 2023 began on a Sunday: its week 1 runs from Monday 2022-12-26, week 2 from 2023-01-02
        val activity = KLBillChartDetailsActivity()
        activity.year = 2023
        activity.weekToDate(true, 1)
        // weekToDate(true, n) fills startDate and weekToDate(false, n) fills endDate.
        activity.weekToDate(false, 1)
        assertEquals("2022-12-26" to "2023-01-01", activity.startDate to activity.endDate)
        activity.weekToDate(true, 2)
        assertEquals("2023-01-02", activity.startDate)
    }

    @Test
    fun theWeekAndMonthTabsAfterAPastYearTakeTheirPeriodsYear() {
        logIn()
        postBills(bill(2, "餐饮", "12.5"), bill(2, "餐饮", "7", LocalDate.now().minusYears(1)))
        val intent = Intent(RuntimeEnvironment.getApplication(), KLBillChartDetailsActivity::class.java)
            .putExtra("billName", "餐饮").putExtra("billType", 2).putExtra("statisticsMode", 3)
            .putExtra("year", LocalDate.now().year)
        val activity = Robolectric.buildActivity(KLBillChartDetailsActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<LineChart>(R.id.line_chart).data != null }
        // The first row of rv_time gives the year-old 7.00; each tab tapped after it must go back
        // to the period holding today's 12.50.
        tapAndWait(activity, R.id.rv_time to "7.00", R.id.tv_week to "12.50", R.id.tv_year to "12.50",
            R.id.rv_time to "7.00", R.id.tv_month to "12.50")
    }
}
