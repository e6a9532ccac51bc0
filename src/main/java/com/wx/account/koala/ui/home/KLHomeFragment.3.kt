package com.wx.account.koala.ui.home

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.koala.app.base.adapter.KLHomeMonthBillAapter
import com.wx.account.koala.util.ToastUtils2
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.ui.home.bill.KLAppendBillActivity
import com.wx.account.koala.ui.home.bill.KLBillActivity
import com.wx.account.koala.ui.home.bill.KLBillChartActivity
import com.wx.account.koala.ui.home.bill.KLBillDetailsActivity
import com.wx.account.koala.ui.home.out.KLOutToActivity
import com.wx.account.koala.ui.home.setting.KLSettingAllActivity
import com.wx.account.koala.ui.home.user.KAUserInfoActivity
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SharedPreUtils
import kotlinx.android.synthetic.main.fragment_home.*

class KLHomeFragment : BaseFragment() {

    var chooseMonth = ""

    var nextMonth = ""

    var lastMonth = ""

    var dataList: MutableList<KLHomeSection> = mutableListOf()

    var jDHomeMonthBillAapter: KLHomeMonthBillAapter? = null


    override fun initData() {

        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // These flags record which gesture started the load, presumably so requestData or
                // refreshLocalData can finish the matching indicator.
                setRefresh(true)
                setLoadMore(false)
                if (ToastUtils2.isLogin()) {
                    // An empty nextMonth means there is no later month to show. Both finish calls
                    // stop whichever indicator is running, because the layout is not reset
                    // otherwise.
                    if (nextMonth.isNullOrEmpty()) {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    } else {
                        chooseMonth = nextMonth
                        // Month strings are expected as "year-month". Indexes 0 and 1 need at
                        // least one "-", or monthList[1] throws.
                        val monthList = chooseMonth.split("-")
                        tv_year.text = monthList[0]
                        tv_month.text = monthList[1]
                        requestData()
                    }
                } else { // 离线
                    // Offline mode reads bills saved under "billInfoList" instead of calling
                    // requestData.
                    val billInfoList =
                        SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
                    if (billInfoList != null) {
                        var date = ""
                        var flag = false
                        for (i in billInfoList.indices) {
                            val billInfo: KLLocalBillInfo = billInfoList[i]
                            if (!flag) {
                                if (chooseMonth != billInfo.date) {
                                    // The first entry in stored order that differs from
                                    // chooseMonth and passes compareDate(chooseMonth, date) wins;
                                    // flag stops later entries from replacing it. A list order
                                    // change therefore changes which month is picked.
                                    if (compareDate(chooseMonth, billInfo.date)) {
                                        date = billInfo.date
                                        flag = true
                                    }
                                }
                            }
                        }
                        if (date.isNotEmpty()) {
                            chooseMonth = date
                            val monthList = chooseMonth.split("-")
                            tv_year.text = monthList[0]
                            tv_month.text = monthList[1]
                            refreshLocalData()
                        } else {
                            refresh.finishRefresh()
                            refresh.finishLoadMore()
                        }
                    } else {
                        // With no local bills at all, the totals are zeroed and the empty-month
                        // view is shown in place of the list.
                        tv_income.text = "0"
                        tv_expend.text = "0"
                        rv_month_bill.visibility = View.GONE
                        ll_month_no_bill.visibility = View.VISIBLE
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                }
            }

        })

        // Older months load only on an explicit pull-up, not automatically when the list is
        // scrolled to its end.
        refresh.setEnableAutoLoadMore(false)
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                setRefresh(false)
                setLoadMore(true)
                if (ToastUtils2.isLogin()) {
                    // Pull-up mirrors pull-down, using lastMonth instead of nextMonth.
                    if (lastMonth.isNullOrEmpty()) {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    } else {
                        chooseMonth = lastMonth
                        val monthList = chooseMonth.split("-")
                        tv_year.text = monthList[0]
                        tv_month.text = monthList[1]
                        requestData()
                    }
                } else { // 离线
                    val billInfoList =
                        SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
                    // Starts as chooseMonth, so if no entry matches, the same month is reloaded
                    // below instead of stopping the indicator. The else branch only runs when
                    // chooseMonth itself is empty.
                    var date = chooseMonth
                    if (billInfoList != null) {
                        // flag is never reassigned, so it always equals chooseMonth. Unlike the
                        // refresh loop, every matching entry overwrites date, and the last match
                        // in stored order wins.
                        var flag = chooseMonth
                        for (i in billInfoList.indices) {
                            val billInfo: KLLocalBillInfo = billInfoList[i]
                            if (flag != billInfo.date) {
                                // Arguments are in the reverse order of the refresh branch, so
                                // this looks for months on the other side of chooseMonth.
                                if (compareDate(
                                        billInfo.date,
                                        chooseMonth
                                    )
                                ) {
                                    date = billInfo.date
                                }
                            }
                        }
                        if (date.isNotEmpty()) {
                            chooseMonth = date
                            val monthList = chooseMonth.split("-")
                            tv_year.text = monthList[0]
                            tv_month.text = monthList[1]
                            refreshLocalData()
                        } else {
                            refresh.finishRefresh()
                            refresh.finishLoadMore()
                        }
                    } else {
                        tv_income.text = "0"
                        tv_expend.text = "0"
                        rv_month_bill.visibility = View.GONE
                        ll_month_no_bill.visibility = View.VISIBLE
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                }
            }
        })

        // The adapter must be assigned before initData runs, or this !! throws.
        jDHomeMonthBillAapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                aapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Only taps on ll_message open details. Sections without a userAccountBook are
                // ignored.
                when (view.id) {
                    R.id.ll_message -> {
                        val section: KLHomeSection = dataList[position]
                        if (section.userAccountBook != null) {
                            val userAccountBook: KLHomeBillBean.DailyBillDetail.UserAccountBook =
                                section.userAccountBook!!
                            val intent = Intent(context, KLBillDetailsActivity::class.java)
                            intent.putExtra("billId", userAccountBook.id)
                            intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                            intent.putExtra("billTypeName", userAccountBook.billTypeName)
                            intent.putExtra("billName", userAccountBook.billName)
                            // The amount is sent as a String, so the receiver has to read it with
                            // getStringExtra.
                            intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                            intent.putExtra("billDate", userAccountBook.billDate)
                            intent.putExtra("remarks", userAccountBook.remarks)
                            // chooseMonth is passed along with the bill fields, presumably so the
                            // detail screen can return to the same month.
                            intent.putExtra("chooseMonth", chooseMonth)
                            // Request code 100 is shared by append, detail, search and chart. Any
                            // result handler for it treats all four alike.
                            startActivityForResult(intent, 100)
                        }
                    }
                }
            }
        })

        RxUtils.doubleClick(iv_append_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // RxUtils.doubleClick wraps each handler. The button opens KLAppendBillActivity
                // without a login check, unlike most actions here.
                startActivityForResult(Intent(activity, KLAppendBillActivity::class.java), 100)
            }
        })

        RxUtils.doubleClick(ll_no_login_hint, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The hint is hidden only when checkLogin reports the user is logged in. Otherwise
                // it stays visible.
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    ll_no_login_hint.visibility = View.GONE
                } else {
                    ll_no_login_hint.visibility = View.VISIBLE
                }
            }
        })

        RxUtils.doubleClick(ll_info, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    val intent = Intent(activity, KAUserInfoActivity::class.java)
                    // Code 1000 keeps the user-info result separate from the bill screens' 100.
                    startActivityForResult(intent, 1000)
                }
            }
        })

        RxUtils.doubleClick(iv_search, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    MobclickAgent.onEvent(activity, "search")
                    startActivityForResult(Intent(activity, KLSearchActivity::class.java), 100)
                }
            }
        })

        RxUtils.doubleClick(tv_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    MobclickAgent.onEvent(activity, "bill")
                    val intent = Intent(activity, KLBillActivity::class.java)
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(tv_chart, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    startActivityForResult(
                        Intent(
                            activity,
                            KLBillChartActivity::class.java
                        ), 100
                    )
                }
            }
        })

        RxUtils.doubleClick(tv_budget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    val intent = Intent(activity, KLBudgetActivity::class.java)
                    intent.putExtra("month", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(tv_export, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // This event is recorded before the login check, so it is counted even when the
                // export screen does not open.
                MobclickAgent.onEvent(activity, "outTo")
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    startActivity(Intent(activity, KLOutToActivity::class.java))
                }
            }
        })
        RxUtils.doubleClick(tv_message, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The clock screen opens without a login check.
                MobclickAgent.onEvent(activity, "clock")
                startActivity(Intent(activity, KLClockActivity::class.java))
            }
        })
        RxUtils.doubleClick(ll_month_choose, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is seeded with the current month so it opens on the month being
                // shown.
                val dateDialog  = KLMonthDialog.getInstance()
                dateDialog.setChooseMonth(chooseMonth)
                dateDialog.setListener(object :
                    OnCalendarClickListener {
                    override fun onCalendarItemClick(s: String) {
                        chooseMonth = s
                        val monthList = chooseMonth.split("-")
                        // Safe calls are used because the callback can arrive after the fragment's
                        // views are gone.
                        tv_year?.text = monthList[0]
                        tv_month?.text = monthList[1]
                        // A picked month loads from the server when logged in and from local
                        // storage otherwise, matching the refresh paths.
                        if (ToastUtils2.isLogin()) {
                            requestData()
                        } else {
                            refreshLocalData()
                        }
                    }
                })
                dateDialog.show(requireActivity().supportFragmentManager,"KLMonthDialog")
            }
        })

        RxUtils.doubleClick(iv_setting, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity, KLSettingAllActivity::class.java))
            }
        })
    }
}
