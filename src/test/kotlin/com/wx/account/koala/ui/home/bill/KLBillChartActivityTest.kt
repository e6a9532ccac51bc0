/*
 * Tests the bill chart screen: the expense and income totals and rankings, the popup for today's
 * point, and switching between periods. tapAndWait, shared with the details-screen tests, handles
 * each (view id, expected expense total) pair in order. It taps the view, or the first row when
 * the view is a RecyclerView, and waits until the line chart holds a new data object and tv_amount
 * shows that total. rankingRow creates and binds a holder for adapter position 1 itself, so it
 * reads a row whether or not the list has laid it out.
 */
package com.wx.account.koala.ui.home.bill

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.wx.account.koala.R
import com.wx.account.koala.adapter.JDChartMarkerAdapter
import com.wx.account.koala.bean.KLSingleBillBean
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Taps each view of a chart screen (of a list, its first row) and waits for the chart it reloads, with that expense total. */
internal fun tapAndWait(activity: Activity, vararg steps: Pair<Int, String>) {
    val chart = activity.findViewById<LineChart>(R.id.line_chart)
    for ((id, total) in steps) {
        // The old data is kept to compare by identity; without this, a total that equals the
        // previous period's would end the wait before the reload.
        val shown = chart.data
        val view = activity.findViewById<View>(id)
        (if (view is RecyclerView) view.findViewHolderForAdapterPosition(0)!!.itemView else view).performClick()
        waitUntil { chart.data !== shown && activity.findViewById<TextView>(R.id.tv_amount).text == "总支出：$total" }
    }
}

@RunWith(RobolectricTestRunner::class)
class KLBillChartActivityTest : BillServerTest() {

    /** A view of the first row of the ranking (after its header), as the list binds it. */
    private fun rankingRow(chart: KLBillChartActivity, id: Int): CharSequence {
        val list = chart.findViewById<RecyclerView>(R.id.rv_chart)
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(1))
        adapter.bindViewHolder(holder, 1)
        return holder.itemView.findViewById<TextView>(id).text
    }

    @Test
    fun incomeShowsItsTotalAndRanking() {
        logIn()
        postBills(bill(2, "餐饮", "12.5"), bill(1, "工资", "100"))
        val chart = Robolectric.buildActivity(KLBillChartActivity::class.java).setup().get()
        waitUntil { chart.findViewById<TextView>(R.id.tv_amount).text == "总支出：12.50" }
        // Expenses are ranked with a minus sign and two decimals.
        assertEquals("-12.50", rankingRow(chart, R.id.tv_amount))

        chart.findViewById<android.view.View>(R.id.ll_income).performClick()
        waitUntil { chart.findViewById<TextView>(R.id.tv_amount).text == "总收入：100.00" }
        assertEquals("工资", rankingRow(chart, R.id.tv_bill_name))
        assertEquals("+100.00", rankingRow(chart, R.id.tv_amount))
        // only the shown period's average and maximum lines
        assertEquals(listOf("", "100.00"), chart.findViewById<LineChart>(R.id.line_chart).axisLeft.limitLines.map { it.label })
    }

    @Test
    fun tappingTodaysPointShowsItsThreeLargestBills() {
        logIn()
        postBills(bill(2, "餐饮", "5"), bill(2, "交通", "30"), bill(2, "购物", "20"), bill(2, "餐饮", "10"))
        val chart = Robolectric.buildActivity(KLBillChartActivity::class.java).setup().get()
        waitUntil { chart.findViewById<TextView>(R.id.tv_amount).text == "总支出：65.00" }

        val lineChart = chart.findViewById<LineChart>(R.id.line_chart)
        // The chart's x for today: Monday is 0 and Sunday is 6.
        val today = LocalDate.now().dayOfWeek.value - 1f
        // Scans pixel columns until the chart maps one to today's x, so the tap lands on the point
        // at any layout width; first() throws if no column does.
        val x = (0 until lineChart.width).first { lineChart.getHighlightByTouchPoint(it.toFloat(), 0f).x == today }
        val time = SystemClock.uptimeMillis()
        lineChart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), 10f, 0))
        // A down and an up at the same spot 50 ms apart act as a tap.
        lineChart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x.toFloat(), 10f, 0))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.latestPopupWindow?.isShowing == true }
        val popup = app.latestPopupWindow!!.contentView
        // tv_node_time shows the day's total: 5 + 30 + 20 + 10 = 65.00.
        assertEquals("65.00", popup.findViewById<TextView>(R.id.tv_node_time).text)
        val top = (popup.findViewById<RecyclerView>(R.id.rv_chart_hint).adapter as JDChartMarkerAdapter).data
        // These are the three largest by amount, 30, 20 and 10; the 餐饮 of 5 is left out.
        assertEquals(listOf("交通", "购物", "餐饮"), top.map(KLSingleBillBean::billName))
    }

    @Test
    fun theMonthTabAfterAPastYearShowsThisYearsMonth() {
        logIn()
        postBills(bill(2, "餐饮", "12.5"), bill(2, "餐饮", "7", LocalDate.now().minusYears(1)))
        val chart = Robolectric.buildActivity(KLBillChartActivity::class.java).setup().get()
        // Waits for both the year list and the first chart data, so the views tapped next have
        // periods to switch to.
        waitUntil { chart.yearList != null && chart.findViewById<LineChart>(R.id.line_chart).data != null }
        // The year tab gives this year's 12.50 and the first row of rv_time gives the 7.00 of the
        // year-old bill; the month tab afterwards must return to this year's 12.50.
        tapAndWait(chart, R.id.tv_year to "12.50", R.id.rv_time to "7.00", R.id.tv_month to "12.50")
    }
}
