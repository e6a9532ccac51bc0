/*
 * Exercises KLBudgetActivity against a KLStubServer started for each test: the first-visit total
 * popup, adding, editing and clearing category budgets, the spent and remaining figures, and the
 * refusals around the total. setUp points KLRetrofitClient at the stub through a system property,
 * then fetches a token and stores it; tearDown stops the server and clears the property. Helpers
 * seed budgets through the same API, open the activity for the fixed month, and drive its amount
 * and edit popups, which the test finds as the application's latest PopupWindow that is still
 * showing. Server state is read back with budgets() to check what was saved.
 */
package com.wx.account.koala.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.core.ui.dialog.TipDialog
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLBudgetBean
import com.wx.account.koala.bean.KLCreateBudgetBean
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.waitUntil
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.KLStubServer
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class KLBudgetActivityTest {

    private lateinit var server: KLStubServer
    private lateinit var token: String
    private val month = "2024-03"
    /**
     * A new client is built on each access, so it always uses the host property that setUp set.
     */
    private val api get() = KLRetrofitClient(NEW_URL).service

    @Before
    fun setUp() {
        server = KLStubServer.start()
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server.baseUrl)
        // The token comes from getToken with an empty map and is stored under "token" before any
        // activity opens.
        token = runBlocking { api.getToken(mutableMapOf()) }.data!!.token
        SPUtils.getInstance().put("token", token)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(KLRetrofitClient.HOST_PROPERTY)
    }

    /**
     * Index 0 of the list is the total and index 1 the first category, as the tests read them.
     */
    private fun budgets(): List<KLBudgetBean> = runBlocking { api.getMonthBudget(month) }.data!!

    /**
     * A type of 1 makes the monthly total and a type of 2 makes a category, which also takes a
     * name.
     */
    private fun create(type: Int, amount: String, name: String? = null) = runBlocking {
        api.postCreateBudget(KLCreateBudgetBean().apply {
            budgetType = type; budgetAmount = BigDecimal(amount); yearMonthPeriod = month; budgetName = name
        })
    }

    private fun open(): KLBudgetActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KLBudgetActivity::class.java).putExtra("month", month)
        return Robolectric.buildActivity(KLBudgetActivity::class.java, intent).setup().get()
    }

    /**
     * Returns null once the latest popup is dismissed, so waitUntil on it waits for a popup that
     * is actually on screen.
     */
    private fun popup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    /** Types the amount into the open amount popup and submits it. */
    private fun submitAmount(amount: String) {
        val view = popup()!!.contentView
        view.findViewById<EditText>(R.id.et_budget).setText(amount)
        view.findViewById<TextView>(R.id.tv_sure).performClick()
    }

    /** The row of the category budget at this index (the header comes first). */
    private fun row(activity: KLBudgetActivity, index: Int) =
        activity.findViewById<RecyclerView>(R.id.rv_budget).findViewHolderForAdapterPosition(index + 1)!!.itemView

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The edit popup's buttons use RxUtils.canClick, which refuses a second click within 500 ms. */
    private fun editPopupClick(id: Int) {
        // Sleeping 600 ms clears the 500 ms window with 100 ms to spare.
        Thread.sleep(600)
        popup()!!.contentView.findViewById<TextView>(id).performClick()
    }

    @Test
    fun firstVisitAsksForTheTotalAndShowsIt() {
        val activity = open()
        // With no budgets for the month, the page opens straight into the total popup.
        waitUntil { popup() != null }
        assertEquals("每月总预算", popup()!!.contentView.findViewById<TextView>(R.id.tv_head).text)
        submitAmount("1000")
        // With nothing spent, a 1000 total shows as "1000.00" with 100% remaining.
        waitUntil { text(activity, R.id.tv_budget) == "1000.00" }
        assertEquals("100%", text(activity, R.id.tv_percent))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leavingTheFirstTotalPopupClosesThePage() {
        val activity = open()
        waitUntil { popup() != null }
        popup()!!.contentView.findViewById<TextView>(R.id.tv_cancel).performClick()
        // Cancelling the first total popup finishes the page and saves nothing on the server.
        assertTrue(activity.isFinishing)
        assertTrue(budgets().isEmpty())
    }

    @Test
    fun addsACategoryBudgetPickedFromTheCategories() {
        create(1, "1000")
        val activity = open()
        waitUntil { text(activity, R.id.tv_budget) == "1000.00" }
        activity.findViewById<View>(R.id.rl_append_budget).performClick()
        // The picker is built from the intent the budget page started for a result, and its result
        // is handed back by hand with receiveResult, standing in for the system.
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(KLAppendBudgetActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.lv_bill_name)
        list.performItemClick(null, 0, 0)
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The returned category sets the popup's head text for that category.
        assertEquals("每月餐饮预算", popup()!!.contentView.findViewById<TextView>(R.id.tv_head).text)
        submitAmount("300")
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        assertEquals("预算 300.00", row(activity, 0).findViewById<TextView>(R.id.tv_amount).text)
        // The category saved on the server takes the name picked from the list.
        assertEquals("餐饮", budgets()[1].budgetName)
    }

    @Test
    fun editsACategoryBudget() {
        create(1, "1000")
        create(2, "300", "餐饮")
        val activity = open()
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        row(activity, 0).findViewById<TextView>(R.id.tv_edit).performClick()
        editPopupClick(R.id.tv_edit_budget)
        // billName is read before submitting because it is the name the update request carries.
        assertEquals("餐饮", activity.billName) // the name the update sends
        submitAmount("200")
        waitUntil { activity.budgetAdapter!!.data[0].budgetAmount == "200.00" }
        assertEquals("餐饮", budgets()[1].budgetName)
    }

    @Test
    fun clearsACategoryBudgetAndClearingTheTotalClosesThePage() {
        create(1, "1000")
        create(2, "300", "餐饮")
        val activity = open()
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        row(activity, 0).findViewById<TextView>(R.id.tv_edit).performClick()
        editPopupClick(R.id.tv_clear_budget)
        // Clearing the only category empties the rows but keeps the total, so one budget is left
        // on the server.
        waitUntil { activity.budgetAdapter!!.data.isEmpty() }
        assertEquals(1, budgets().size)

        // This tv_edit belongs to the page itself and edits the total; clearing the total closes
        // the page and leaves no budgets.
        activity.findViewById<TextView>(R.id.tv_edit).performClick()
        editPopupClick(R.id.tv_clear_budget)
        waitUntil { activity.isFinishing }
        assertTrue(budgets().isEmpty())
    }

    @Test
    fun aWholeRemainingPercentShows() {
        // The route replaces the getMonthBudget reply with one fixed total, so the percent shown
        // is the server's "40%" string.
        server.route("getMonthBudget") { listOf(mapOf("id" to 1, "budgetType" to 1, "budgetAmount" to "1000.00",
            "expendAmount" to "600.00", "budgetBalanceAmount" to "400.00", "budgetBalancePercentage" to "40%")) }
        val activity = open()
        waitUntil { text(activity, R.id.tv_budget) == "1000.00" }
        assertEquals("40%", text(activity, R.id.tv_percent))
    }

    @Test
    fun spentFollowsTheMonthsBills() {
        create(1, "400")
        create(2, "100", "餐饮")
        // Only March expenses count: 150 + 50 = 200 spent, while the 900 income (type 1) and
        // April's 70 are left out.
        val bills = """{"userAccountBooks":[
            {"billDate":"2024-03-02","billType":2,"billName":"餐饮","billAmount":150},
            {"billDate":"2024-03-09","billType":2,"billName":"交通","billAmount":50},
            {"billDate":"2024-03-09","billType":1,"billName":"工资","billAmount":900},
            {"billDate":"2024-04-01","billType":2,"billName":"餐饮","billAmount":70}]}"""
        // The bills are posted straight to the stub with the token header, outside the app's
        // client, and the response is closed at once.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "api/postAllLocalBill").header("token", token)
            .post(RequestBody.create(MediaType.parse("application/json"), bills)).build()).execute().close()
        val activity = open()
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        // Remaining is 400 - 200 = 200, which is 50% of the total; the category row shows 150
        // spent against its 100, so -50 is left.
        assertEquals("200.00", text(activity, R.id.tv_expend))
        assertEquals("200.00", text(activity, R.id.tv_residue))
        assertEquals("50%", text(activity, R.id.tv_percent))
        assertEquals("已支出 150.00  剩余 -50.00", row(activity, 0).findViewById<TextView>(R.id.tv_balance).text)
    }

    @Test
    fun categoriesAboveTheTotalShowTheTipAndRaiseTheTotal() {
        create(1, "500")
        create(2, "300", "餐饮")
        val activity = open()
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        activity.billName = "交通"
        // Called directly so a second category can be added without the picker round trip.
        activity.showAppendPopup("每月交通预算", 2, 0, false, false, "0")
        // 300 + 400 = 700 exceeds the 500 total, so the tip shows and the total is raised to 700.
        submitAmount("400")
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is TipDialog)
        assertEquals("分类预算之和已超过总预算，将自动更新总预算。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        waitUntil { text(activity, R.id.tv_budget) == "700.00" }
    }

    @Test
    fun aTotalBelowTheCategoriesIsRefused() {
        create(1, "500")
        create(2, "300", "餐饮")
        val activity = open()
        waitUntil { activity.budgetAdapter!!.data.size == 1 }
        activity.findViewById<TextView>(R.id.tv_edit).performClick()
        // Editing the total down to 200, below the 300 category, is refused with a TipDialog, and
        // the total stays at 500.00.
        editPopupClick(R.id.tv_edit_budget)
        submitAmount("200")
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is TipDialog)
        assertEquals("500.00", budgets()[0].budgetAmount)
    }

    @Test
    fun amountsBelowACentOrMalformedCannotBeSubmitted() {
        val activity = open()
        waitUntil { popup() != null }
        val window = popup()!!
        // Neither a zero amount nor one with two points is accepted: the popup stays up, nothing
        // is saved and the page stays open.
        for (amount in listOf("0", "1.2.3")) {
            window.contentView.findViewById<EditText>(R.id.et_budget).setText("5")
            submitAmount(amount)
            assertTrue(window.isShowing)
        }
        assertTrue(budgets().isEmpty())
        assertFalse(activity.isFinishing)
    }
}
