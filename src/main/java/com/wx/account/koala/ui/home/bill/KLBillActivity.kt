/*
 * Loads one year's income and expense statistics from the server and fills the yearly totals, the
 * balance and a per-month list. initView attaches the adapter to the list, and initData reads the
 * year and checks the network. It then runs two getBillChart requests one after the other in a
 * main-thread coroutine and hands both results to show. The coroutine's Job is kept in launch so
 * that onDestroy can cancel it.
 */
package com.wx.account.koala.ui.home.bill

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLBillChartBean
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_bill.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The bill of the year of "chooseMonth" ("yyyy-MM"): its income, expense and balance, and each
 * month's income and expense, newest first.
 */
class KLBillActivity : BaseActivity() {

    /**
     * Each item is a Triple of (month index, income text, expense text), and convert writes them
     * into the row's three text views with 月 after the month.
     */
    private val adapter = object : BaseQuickAdapter<Triple<Int, String, String>, BaseViewHolder>(R.layout.item_year_bill) {
        override fun convert(holder: BaseViewHolder, item: Triple<Int, String, String>) {
            holder.setText(R.id.tv_item_year_month, "${item.first}月")
                .setText(R.id.tv_month_income, item.second)
                .setText(R.id.tv_month_expend, item.third)
        }
    }
    private var launch: Job? = null

    override fun setLayoutId() = R.layout.activity_bill

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
        rv_year_bill.layoutManager = LinearLayoutManager(this)
        rv_year_bill.adapter = adapter
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        // The year is the first four characters of the extra, so "2024-03" gives 2024; a missing
        // extra or a non-numeric prefix throws here.
        val year = intent.getStringExtra("chooseMonth")!!.substring(0, 4).toInt()
        tv_choose_year.text = "${year}年"
        if (!isInternetAvailable()) {
            ToastUtils2.showToast("网络连接失败")
            return
        }
        showProgressDialog(R.string.loading)
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = KLRetrofitClient(NEW_URL).service
                // Both calls ask for statisticsMode 3 for the same year and differ only in
                // billType, 1 here and 2 below; the second request starts only after the first
                // returns.
                val income = service.getBillChart(hashMapOf<String, Any?>("year" to year, "statisticsMode" to 3, "billType" to 1))
                val expend = service.getBillChart(hashMapOf<String, Any?>("year" to year, "statisticsMode" to 3, "billType" to 2))
                // The dialog is closed before the branches so that it closes for every server
                // answer, and the catch block closes it when a call throws.
                dismissProgressDialog()
                // This picks the first failed response: if income is not 200 it is reported,
                // otherwise expend is checked. For example, income 200 and expend 401 reports
                // expend, and two 200s reach show.
                val failed = if (income.code != 200) income else expend
                if (failed.code == 200) {
                    show(income.data!!, expend.data!!)
                } else if (ToastUtils2.isTokenInvalid(failed.code, failed.message)) {
                    ToastUtils2.toLogin(this@KLBillActivity)
                } else {
                    ToastUtils2.showToast(failed.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    private fun show(income: KLBillChartBean, expend: KLBillChartBean) {
        tv_year_income.text = "收入：${income.totalAmount}"
        tv_year_expend.text = "支出：${expend.totalAmount}"
        // The balance is taken with BigDecimal on the amount strings, so "1200.50" minus "800.25"
        // gives exactly "400.25", and toPlainString avoids exponent notation. A non-numeric amount
        // throws inside the coroutine's try and is shown as a toast.
        tv_year_balance.text = "结余：" + BigDecimal(income.totalAmount).subtract(BigDecimal(expend.totalAmount)).toPlainString()
        // zip pairs the entries by position and stops at the shorter list, so a month that appears
        // in only one list is dropped.
        val months = income.statisticsDataList!!.zip(expend.statisticsDataList!!) { i, e ->
            Triple(i.index, i.statisticsAmount, e.statisticsAmount)
        }
        // The list is reversed, so the last entry the server returned is shown first.
        adapter.setList(months.reversed())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops a pending request from touching views or dialogs after the
        // activity is gone.
        launch?.cancel()
    }
}
