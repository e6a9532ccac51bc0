/*
 * Runs the home screen inside MainActivity, both against the server set up by BillServerTest and
 * with bills kept locally while logged out. It covers month totals, pull gestures that move
 * between months with bills, the month dialog, swipe and details deletes, the upload of local
 * bills after login, the shortcut buttons and the first-launch guide. Each test calls open() to
 * build MainActivity and keep its controller, and close() destroys that controller after the test,
 * so open() must have run at least once. Server months show amounts with two decimals, while local
 * months show the stored strings as they are.
 */
package com.wx.account.koala.ui.home

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.NumberPicker
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLHomeBillBean.DailyBillDetail
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.ui.home.bill.BillServerTest
import com.wx.account.koala.ui.home.bill.KLAppendBillActivity
import com.wx.account.koala.ui.home.bill.KLBillActivity
import com.wx.account.koala.ui.home.bill.KLBillChartActivity
import com.wx.account.koala.ui.home.bill.KLBillDetailsActivity
import com.wx.account.koala.ui.home.out.KLOutToActivity
import com.wx.account.koala.ui.home.setting.KLSettingAllActivity
import com.wx.account.koala.ui.home.user.KAUserInfoActivity
import com.wx.account.koala.ui.login.KALoginPhoneActivity
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.waitUntil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        // The row's amount is read after the delete click, from the same row view, and keeps its
        // sign.
        val row = main.findViewById<SwipeRecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(position)!!.itemView
        row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0).performClick()
        return row.findViewById<TextView>(R.id.tv_amount).text.toString()
    }

    /**
     * Builds the current month with a single expense of the given amount dated today, in the shape
     * stored under "billInfoList".
     */
    private fun offlineMonth(amount: String): KLLocalBillInfo {
        val day = LocalDate.now().toString()
        val bill = DailyBillDetail.UserAccountBook(1, 1, "支出", "午餐", amount, day, null, 2)
        val daily = DailyBillDetail(1, day, "0", amount, mutableListOf(bill))
        return KLLocalBillInfo(YearMonth.now().toString(), KLHomeBillBean("0", amount, null, null, mutableListOf(daily)))
    }

    @Test
    fun showsTheMonthFromTheServerAndAPullUpMovesToTheEarlierMonthWithBills() {
        logIn()
        // This month has 30 spent and 100 income; the only other bill is two months back, so the
        // month in between has none.
        val earlier = LocalDate.now().minusMonths(2)
        postBills(bill(2, "午餐", "30"), bill(1, "工资", "100"), bill(2, "早餐", "12", earlier))
        open()
        waitUntil { text(R.id.tv_expend) == "30.00" }
        assertEquals("100.00", text(R.id.tv_income))

        pullUp()
        waitUntil { text(R.id.tv_expend) == "12.00" }
        // The pull skips the empty month and lands two months back, with the month number shown as
        // two digits.
        assertEquals(String.format("%02d", earlier.monthValue), text(R.id.tv_month))
    }

    private fun pullUp() = pull(400f, 50f)

    /**
     * Only a down and an up event, 100 ms apart, are sent; pullUp moves from y 400 to 50, and
     * pull(50f, 400f) goes the other way.
     */
    private fun pull(fromY: Float, toY: Float) {
        val refresh = main.findViewById<View>(R.id.refresh)
        val time = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10f, toY, 0))
    }

    /** Picks the month in the home's month dialog. */
    private fun pickMonth(month: YearMonth) {
        main.findViewById<View>(R.id.ll_month_choose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is the fragment tagged "KLMonthDialog"; the idle above lets its transaction
        // finish so that its view exists.
        val dialog = main.supportFragmentManager.findFragmentByTag("KLMonthDialog")!!.requireView()
        dialog.findViewById<NumberPicker>(R.id.np_year).value = month.year
        dialog.findViewById<NumberPicker>(R.id.np_month).value = month.monthValue
        dialog.findViewById<View>(R.id.tv_sure).performClick()
    }

    @Test
    fun anEmptyMonthPickedAfterAPullKeepsThePullsOn() {
        logIn()
        val now = LocalDate.now()
        // Bills sit in this month (30), last month (12) and three months back (7), which leaves
        // two months back empty.
        postBills(bill(2, "午餐", "30"), bill(2, "早餐", "12", now.minusMonths(1)), bill(2, "晚餐", "7", now.minusMonths(3)))
        open()
        waitUntil { text(R.id.tv_expend) == "30.00" }
        pullUp()
        waitUntil { text(R.id.tv_expend) == "12.00" }
        // the list's slide-in runs to its end, as the frames after the pull draw it
        main.findViewById<View>(R.id.rv_month_bill).animation.getTransformation(SystemClock.uptimeMillis() + 1000, Transformation())

        // Two months back has no bills, so the page shows ll_month_no_bill.
        pickMonth(YearMonth.from(now.minusMonths(2)))
        waitUntil { main.findViewById<View>(R.id.ll_month_no_bill).visibility == View.VISIBLE }

        // Pulling down from the empty month still moves the page, to last month's 12.00.
        pull(50f, 400f)
        waitUntil { text(R.id.tv_expend) == "12.00" }
        assertEquals(String.format("%02d", now.minusMonths(1).monthValue), text(R.id.tv_month))
    }

    @Test
    fun leavingWhileTheMonthLoadsThrowsNothing() {
        logIn()
        // The test thread's handler is swapped so that it catches any exception thrown by load
        // callbacks arriving after the destroy, and it is restored afterwards.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        var thrown: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> thrown = e }
        open()
        controller.destroy()
        // Fifty 20 ms sleeps, each followed by an idle, give about a second for replies to arrive
        // and their posted work to run.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        thread.uncaughtExceptionHandler = handler
        // A second open gives close() a live controller to destroy.
        open()
        assertNull(thrown)
    }

    @Test
    fun offlineAPullUpMovesToTheNearestEarlierMonthWithBills() {
        // Kept this month, then the month before, then two months back
        for (months in 0L..2L) {
            val append = Robolectric.buildActivity(KLAppendBillActivity::class.java).setup().get()
            append.findViewById<TextView>(R.id.tv_date).text = LocalDate.now().minusMonths(months).toString()
            append.findViewById<TextView>(R.id.et_ca_input).text = "${months + 1}"
            append.findViewById<View>(R.id.tv_sure).performClick()
        }
        open()
        waitUntil { text(R.id.tv_expend) == "1" }
        pullUp()
        // No wait is needed: the earlier local month shows as soon as the pull ends, with amount 2
        // from one month back.
        assertEquals("2", text(R.id.tv_expend))
        assertEquals(String.format("%02d", LocalDate.now().minusMonths(1).monthValue), text(R.id.tv_month))
    }

    @Test
    fun swipeDeleteOnlineUpdatesTheTotals() {
        logIn()
        postBills(bill(2, "午餐", "30"), bill(2, "晚餐", "20"))
        open()
        waitUntil { text(R.id.tv_expend) == "50.00" }
        // The minus sign is dropped so the deleted amount can be taken from 50.00, whichever of 30
        // or 20 sits at position 1.
        val deleted = BigDecimal(swipeDelete(1).removePrefix("-"))
        waitUntil { text(R.id.tv_expend) == BigDecimal("50.00").subtract(deleted).toString() }
    }

    @Test
    fun tappingABillShowsItsDetailsWhereItIsDeleted() {
        logIn()
        postBills(bill(2, "午餐", "30", remarks = "同事聚餐"), bill(2, "晚餐", "20"))
        open()
        waitUntil { text(R.id.tv_expend) == "50.00" }
        // Position 2 holds the 午餐 bill with its remarks, which the details screen shows.
        main.findViewById<SwipeRecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<View>(R.id.ll_message).performClick()
        val started = shadowOf(main).nextStartedActivity
        val details = Robolectric.buildActivity(KLBillDetailsActivity::class.java, started).setup().get()
        assertEquals("午餐", details.findViewById<TextView>(R.id.tv_bill_name).text.toString())
        assertEquals("同事聚餐", details.findViewById<TextView>(R.id.tv_remarks).text.toString())

        details.findViewById<View>(R.id.tv_del).performClick()
        waitUntil { details.isFinishing }
        // The details screen finishes with RESULT_OK, which is delivered back to the home by hand;
        // the home then shows only the 20.00 left.
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null)
        waitUntil { text(R.id.tv_expend) == "20.00" }
    }

    @Test
    fun swipeDeleteOfflineUpdatesTheStoredMonth() {
        SharedPreUtils.getInstance().setDataList("billInfoList", listOf(offlineMonth("30")))
        open()
        waitUntil { text(R.id.tv_expend) == "30" }
        swipeDelete(1)
        // Offline the totals change at once, and the stored month drops its only day and shows "0"
        // spent.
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
        // The login message makes the home upload the local month: the server total then reads
        // 30.00 and the local list is empty.
        EventBus.getDefault().post(KLFromLoginMsg(1))
        waitUntil { text(R.id.tv_expend) == "30.00" }
        assertTrue(SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList").isEmpty())
    }

    @Test
    fun theShortcutsOpenTheirScreensBehindTheLoginAndTheMonthDialogPicksAMonth() {
        open()
        main.findViewById<View>(R.id.ll_no_login_hint).performClick()
        // While logged out, the hint opens the phone login.
        assertEquals(KALoginPhoneActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        logIn()
        val screens = mapOf(R.id.iv_append_bill to KLAppendBillActivity::class, R.id.ll_info to KAUserInfoActivity::class,
            R.id.iv_search to KLSearchActivity::class, R.id.tv_bill to KLBillActivity::class,
            R.id.tv_chart to KLBillChartActivity::class, R.id.tv_budget to KLBudgetActivity::class,
            R.id.tv_export to KLOutToActivity::class, R.id.tv_message to KLClockActivity::class,
            R.id.iv_setting to KLSettingAllActivity::class)
        // Each nextStartedActivity takes the started intent off the queue, so every click is
        // checked against its own screen.
        for ((id, screen) in screens) {
            main.findViewById<View>(id).performClick()
            assertEquals(screen.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        // Picking March of this year shows "03" as the month.
        pickMonth(YearMonth.now().withMonth(3))
        assertEquals("03", text(R.id.tv_month))
    }

    @Test
    fun theFirstLaunchGuideTapsThroughItsStepsAndShowsOnce() {
        open()
        val decor = main.window.decorView as ViewGroup
        // The guide is the last child added to the decor view; the first tap keeps it attached for
        // its next step, and the second tap removes it.
        val guide = decor.getChildAt(decor.childCount - 1)
        guide.performClick()
        assertEquals(decor, guide.parent)
        guide.performClick()
        assertNull(guide.parent)
        val withoutGuide = decor.childCount

        controller.destroy()
        open()
        // A second launch adds no guide, so the guide is shown only once.
        assertEquals(withoutGuide, (main.window.decorView as ViewGroup).childCount)
    }
}
