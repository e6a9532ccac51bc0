/*
 * Collects a bill from the form and saves it. AppendAmountWatcher keeps the typed amount and its
 * validity in shared holders, and the confirm handler reads them. Logged in, the bill goes to
 * postAllLocalBill as a one-item batch, and the screen closes only on code 200. Logged out,
 * saveLocal merges it into the stored month, day and totals, and the screen closes at once. The
 * date is kept as "yyyy-MM-dd" text, which both the month key and the day sort depend on.
 */
package com.wx.account.koala.ui.home.bill

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.home.AppendAmountWatcher
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_append_bill.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lib.common.base.core.dialog.DateDialog
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Adds a bill: expense or income, its category, amount, day and remark. Logged in it goes to the
 * server; logged out it is kept on the phone ("billInfoList"). Answers RESULT_OK once it is saved.
 */
class KLAppendBillActivity : BaseActivity() {

    /** 1 income ("收入"), 2 expense ("支出"). */
    private var billType = 2
    /**
     * Ref holders let AppendAmountWatcher write the typed amount and whether it is valid, which
     * the confirm handler then reads.
     */
    private val amount = Ref.ObjectRef<String>().apply { element = "" }
    private val isSure = Ref.BooleanRef()
    /**
     * Kept so onDestroy can cancel an upload still running.
     */
    private var launch: Job? = null

    override fun setLayoutId() = R.layout.activity_append_bill

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
        // The first seven characters of this form are the month key that saveLocal uses.
        tv_date.text = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Expense is the default, as billType starts at 2.
        chooseType(2)
        et_ca_input.addTextChangedListener(AppendAmountWatcher(amount, isSure, tv_sure))
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        tv_expend.setOnClickListener { chooseType(2) }
        tv_income.setOnClickListener { chooseType(1) }
        tv_date.setOnClickListener {
            val dialog = DateDialog(this, tv_date.text.toString())
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.setOnDateSelectListener(object : DateDialog.OnDateSelectListener {
                override fun onNo() = dialog.dismiss()

                override fun onYes(string: String) {
                    tv_date.text = string
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
        RxUtils.doubleClick(tv_sure, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // An amount the watcher did not mark as valid stops here, before BigDecimal parses
                // the text.
                if (!isSure.element) {
                    ToastUtils2.showToast("请输入正确的金额")
                    return
                }
                // Only the visible group's checked button is read, so switching type takes the
                // category from the group of that type.
                val group = if (billType == 1) mrg_income else mrg_expend
                val bill = KLAllLocalBillCommitBean.UserAccount()
                bill.billAmount = BigDecimal(amount.element)
                bill.billDate = tv_date.text.toString()
                bill.billName = findViewById<RadioButton>(group.checkedRadioButtonId).text.toString()
                bill.billType = billType
                bill.remarks = et_remarks.text.toString().trim()
                // Both branches build the same UserAccount; only where it goes differs.
                if (ToastUtils2.isLogin()) {
                    upload(bill)
                } else {
                    saveLocal(bill)
                    // The local save is synchronous, so the result can be set at once.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })
    }

    private fun chooseType(type: Int) {
        billType = type
        tv_expend.isSelected = type == 2
        tv_income.isSelected = type == 1
        mrg_expend.visibility = if (type == 2) View.VISIBLE else View.GONE
        mrg_income.visibility = if (type == 1) View.VISIBLE else View.GONE
    }

    private fun upload(bill: KLAllLocalBillCommitBean.UserAccount) {
        // Without a network the screen stays open with the form as it was.
        if (!isInternetAvailable()) {
            ToastUtils2.showToast("网络连接失败")
            return
        }
        val bean = KLAllLocalBillCommitBean()
        bean.userAccountBooks = mutableListOf(bill)
        showProgressDialog(R.string.loading)
        // A scope on the main thread, so the views and the dialog can be touched right after the
        // network call.
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = KLRetrofitClient(NEW_URL).service.postAllLocalBill(bean)
                // Dismissed on every path, before the outcome is handled.
                dismissProgressDialog()
                if (result.code == 200) {
                    setResult(RESULT_OK)
                    finish()
                } else if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                    ToastUtils2.toLogin(this@KLAppendBillActivity)
                } else {
                    ToastUtils2.showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                // A network or parse failure shows the exception text, and the screen stays open.
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * Adds the bill to its month and day in "billInfoList" (months oldest first, as the home's pulls
     * step through them; days newest first, the bill first in its day) and to the day's and the
     * month's totals, as the home's offline ledger reads them.
     */
    private fun saveLocal(bill: KLAllLocalBillCommitBean.UserAccount) {
        // Assumes the date "yyyy-MM-dd", so "2024-03-15" lands in the month "2024-03".
        val date = bill.billDate!!
        val amount = bill.billAmount!!
        val list = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
        val info = list.find { it.date == date.substring(0, 7) }
            ?: KLLocalBillInfo(date.substring(0, 7), null).also { list.add(it) }
        // A month with no data yet starts with zero totals and an empty day list.
        val month = info.jZHomeBillBean ?: KLHomeBillBean("0", "0", null, null, ArrayList())
        info.jZHomeBillBean = month
        // The same time value is the id of a new day and of the bill, so in a new day the bill's
        // dailyBillId equals its own id.
        val id = System.currentTimeMillis()
        val days = month.dailyBillDetailList!!
        val day = days.find { it.billDate == date }
            ?: KLHomeBillBean.DailyBillDetail(id, date, "0", "0", ArrayList()).also { days.add(it) }
        // Zero-padded dates sort as strings in date order: "2024-03-15" comes before "2024-03-09".
        days.sortByDescending { it.billDate }
        val typeName = if (bill.billType == 1) "收入" else "支出"
        day.userAccountBooks!!.add(0, KLHomeBillBean.DailyBillDetail.UserAccountBook(id, day.id, typeName,
            bill.billName, amount.toPlainString(), date, bill.remarks, bill.billType))
        if (bill.billType == 1) {
            // Exact decimal sums: a day income of "12.50" plus 3 gives "15.50", and the month
            // total gets the same amount.
            day.incomeAmount = BigDecimal(day.incomeAmount).add(amount).toPlainString()
            month.totalIncomeAmount = BigDecimal(month.totalIncomeAmount).add(amount).toPlainString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).add(amount).toPlainString()
            month.totalExpenditureAmount = BigDecimal(month.totalExpenditureAmount).add(amount).toPlainString()
        }
        list.sortBy { it.date }
        // Writes the whole list back, with the changed month and any other months it already held.
        SharedPreUtils.getInstance().setDataList("billInfoList", list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an upload still running, so its result does not reach a destroyed screen.
        launch?.cancel()
    }
}
