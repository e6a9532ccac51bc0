/*
 * Tests the export screen, which writes the bills of a date range to a CSV file under the 记账
 * folder of FileUtils.getDir and starts an activity whose EXTRA_INTENT shares it as text/csv. The
 * default range runs from 30 days ago to today. The screen refuses a range longer than 366 days,
 * or one whose end comes before its start, with a toast and starts nothing. The last test taps
 * confirm twice while the server's reply is held back and checks that only one export follows.
 */
package com.wx.account.koala.ui.home.out

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.DatePicker
import android.widget.TextView
import androidx.core.content.FileProvider
import com.wx.account.koala.R
import com.wx.account.koala.ui.home.bill.BillServerTest
import com.wx.account.koala.util.FileUtils
import com.wx.account.koala.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class KLOutToActivityTest : BillServerTest() {

    /** FileProvider keeps the folders of the test that used it first, and each test has its own. */
    @After
    fun forgetFileProviderFolders() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    @Test
    fun exportsTheBillsOfTheRangeAsCsvAndHandsTheFileOn() {
        logIn()
        val today = LocalDate.now()
        postBills(bill(2, "餐饮", "12.5", today.minusDays(2)), bill(1, "红包", "0.5", today, "生日"),
            bill(2, "购物", "40", today.minusDays(31)))
        val activity = Robolectric.buildActivity(KLOutToActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btn_confirm).performClick()

        var started: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        val shared = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", shared.type)
        val file = File(FileUtils.getDir(activity), "记账/记账账单${today.minusDays(30)} 至 $today.csv")
        // Rows run oldest first, with signed two-decimal amounts, where 0.5 becomes +.50. The
        // header and a row with no remark both end in a comma.
        assertEquals(listOf("日期,收支类型,类别,金额,备注,", "${today.minusDays(2)},支出,餐饮,-12.50,", "$today,收入,红包,+.50,生日"),
            file.readLines())
    }

    @Test
    fun aRangeOver366DaysOrEndingBeforeItStartsIsRefused() {
        logIn()
        val activity = Robolectric.buildActivity(KLOutToActivity::class.java).setup().get()
        // With the end at today, a start 367 days back exceeds the 366-day limit.
        val start = LocalDate.now().minusDays(367)
        activity.findViewById<android.view.View>(R.id.cl_start).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // DatePicker months count from 0, hence monthValue − 1.
        dialog.findViewById<DatePicker>(R.id.dp_date).updateDate(start.year, start.monthValue - 1, start.dayOfMonth)
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals(start.toString(), activity.findViewById<TextView>(R.id.tv_start_time).text.toString())

        activity.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertEquals("目标范围不能超出366天", ShadowToast.getTextOfLatestToast())

        val other = Robolectric.buildActivity(KLOutToActivity::class.java).setup().get()
        // Setting the start text straight to tomorrow puts today's end before the start.
        other.findViewById<TextView>(R.id.tv_start_time).text = LocalDate.now().plusDays(1).toString()
        other.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // After the wait, neither refused screen has started anything.
        assertNull(shadowOf(activity).nextStartedActivity ?: shadowOf(other).nextStartedActivity)
    }

    @Test
    fun aSecondConfirmWhileTheExportWaitsForTheServerMakesNoSecondExport() {
        logIn()
        postBills(bill(2, "餐饮", "12.5"))
        val activity = Robolectric.buildActivity(KLOutToActivity::class.java).setup().get()
        val confirm = activity.findViewById<android.view.View>(R.id.btn_confirm)
        // Both taps happen while the first export's request is held.
        synchronized(server) { // the server answers once this is released
            confirm.performClick()
            Thread.sleep(600) // past the button's double-tap interval
            confirm.performClick()
        }
        waitUntil { shadowOf(activity).nextStartedActivity != null }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Only one activity was started, so the second confirm made no second export.
        assertNull(shadowOf(activity).nextStartedActivity)
        // No toast at all, so the second tap was not answered with an error message either.
        assertEquals(0, ShadowToast.shownToastCount())
        val today = LocalDate.now()
        assertEquals(listOf("日期,收支类型,类别,金额,备注,", "$today,支出,餐饮,-12.50,"),
            File(FileUtils.getDir(activity), "记账/记账账单${today.minusDays(30)} 至 $today.csv").readLines())
    }
}
