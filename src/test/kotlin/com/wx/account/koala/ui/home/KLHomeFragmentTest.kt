package com.wx.account.koala.ui.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLHomeBillBean.DailyBillDetail
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.ui.home.bill.BillServerTest
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.waitUntil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.math.BigDecimal
import java.time.LocalDate
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class KLHomeFragmentTest : BillServerTest() {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun open() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
    }

    /** The home leaves the event bus with its view. */
    @After
    fun close() {
        controller.destroy()
    }

    /** The swipe menu's delete of the list's row at this position; answers the row's amount. */
    private fun swipeDelete(position: Int): String {
        val row = main.findViewById<SwipeRecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(position)!!.itemView
        row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0).performClick()
        return row.findViewById<TextView>(R.id.tv_amount).text.toString()
    }

    private fun offlineMonth(amount: String): KLLocalBillInfo {
        val day = LocalDate.now().toString()
        val bill = DailyBillDetail.UserAccountBook(1, 1, "支出", "午餐", amount, day, null, 2)
        val daily = DailyBillDetail(1, day, "0", amount, mutableListOf(bill))
        return KLLocalBillInfo(YearMonth.now().toString(), KLHomeBillBean("0", amount, null, null, mutableListOf(daily)))
    }

    @Test
    fun showsTheMonthFromTheServerAndAPullUpMovesToTheEarlierMonthWithBills() {
        logIn()
        val earlier = LocalDate.now().minusMonths(2)
        postBills(bill(2, "午餐", "30"), bill(1, "工资", "100"), bill(2, "早餐", "12", earlier))
        open()
        waitUntil { text(R.id.tv_expend) == "30.00" }
        assertEquals("100.00", text(R.id.tv_income))

        val refresh = main.findViewById<View>(R.id.refresh)
        val time = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10f, 50f, 0))
        waitUntil { text(R.id.tv_expend) == "12.00" }
        assertEquals(String.format("%02d", earlier.monthValue), text(R.id.tv_month))
    }

    @Test
    fun swipeDeleteOnlineUpdatesTheTotals() {
        logIn()
        postBills(bill(2, "午餐", "30"), bill(2, "晚餐", "20"))
        open()
        waitUntil { text(R.id.tv_expend) == "50.00" }
        val deleted = BigDecimal(swipeDelete(1).removePrefix("-"))
        waitUntil { text(R.id.tv_expend) == BigDecimal("50.00").subtract(deleted).toString() }
    }

    @Test
    fun swipeDeleteOfflineUpdatesTheStoredMonth() {
        SharedPreUtils.getInstance().setDataList("billInfoList", listOf(offlineMonth("30")))
        open()
        waitUntil { text(R.id.tv_expend) == "30" }
        swipeDelete(1)
        assertEquals("0", text(R.id.tv_expend))
        val month = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList").single()
        assertEquals("0", month.jZHomeBillBean!!.totalExpenditureAmount)
        assertTrue(month.jZHomeBillBean!!.dailyBillDetailList!!.isEmpty())
    }

    @Test
    fun offlineBillsAreUploadedAfterLogin() {
        SharedPreUtils.getInstance().setDataList("billInfoList", listOf(offlineMonth("30")))
        open()
        waitUntil { text(R.id.tv_expend) == "30" }
        logIn()
        EventBus.getDefault().post(KLFromLoginMsg(1))
        waitUntil { text(R.id.tv_expend) == "30.00" }
        assertTrue(SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList").isEmpty())
    }
}
