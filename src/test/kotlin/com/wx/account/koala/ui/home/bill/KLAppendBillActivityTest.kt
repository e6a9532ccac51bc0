/*
 * Exercises the add-bill screen through append, which taps a type tab, types an amount and taps
 * confirm. Logged in, the activity finishes with RESULT_OK after the bill reaches the server, and
 * a chart screen opened afterwards shows it in the expense total. Logged out, two bills are saved
 * locally under the "billInfoList" key of SharedPreUtils as one month that holds one day with both
 * bills and their totals. The amounts ".", "0" and empty are refused with a toast, and nothing is
 * stored.
 */
package com.wx.account.koala.ui.home.bill

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class KLAppendBillActivityTest : BillServerTest() {

    /** Fills in the screen (the type tab, the amount) and confirms. */
    private fun append(amount: String, typeTab: Int = R.id.tv_expend): KLAppendBillActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks.
        val activity = Robolectric.buildActivity(KLAppendBillActivity::class.java).setup().get()
        activity.findViewById<TextView>(typeTab).performClick()
        activity.findViewById<EditText>(R.id.et_ca_input).setText(amount)
        activity.findViewById<TextView>(R.id.tv_sure).performClick()
        return activity
    }

    @Test
    fun loggedInTheBillGoesToTheServerAndIntoItsWeekChart() {
        logIn()
        val activity = append("12.5")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        val chart = Robolectric.buildActivity(KLBillChartActivity::class.java).setup().get()
        // The chart is built only after the add finished, so it loads the new bill; 12.5 is shown
        // with two decimals.
        waitUntil { chart.findViewById<TextView>(R.id.tv_amount).text == "总支出：12.50" }
    }

    @Test
    fun loggedOutTheBillIsKeptWithTheDaysAndMonthsTotals() {
        // Logged out, the activity is already finishing right after the click, with no wait.
        assertTrue(append("12.5").isFinishing)
        assertTrue(append("100", R.id.tv_income).isFinishing)

        val months = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
        val today = LocalDate.now().toString()
        // The month key is the yyyy-MM part of today's ISO date.
        assertEquals(listOf(today.substring(0, 7)), months.map { it.date })
        val month = months[0].jZHomeBillBean!!
        // Stored totals keep the amount as typed, "12.5", not padded to two decimals.
        assertEquals("100", month.totalIncomeAmount)
        assertEquals("12.5", month.totalExpenditureAmount)
        val day = month.dailyBillDetailList!!.single()
        assertEquals(today, day.billDate)
        assertEquals("100", day.incomeAmount)
        assertEquals("12.5", day.expenditureAmount)
        // The test picks no category, so 工资 and 餐饮 are what each tab starts with; income is listed
        // before expense.
        assertEquals(listOf("工资" to "收入", "餐饮" to "支出"), day.userAccountBooks!!.map { it.billName to it.billTypeName })
    }

    @Test
    fun anAmountThatIsNotPositiveIsRefused() {
        for (amount in listOf(".", "0", "")) {
            // The amount is the assertion message, so a failure names the input that slipped
            // through.
            assertFalse(amount, append(amount).isFinishing)
            assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast())
        }
        // No logIn here, so the refused amounts would have gone to local storage had any been
        // accepted.
        assertTrue(SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList").isEmpty())
    }
}
