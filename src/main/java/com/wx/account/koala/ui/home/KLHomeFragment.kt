/*
 * Shows one month of bills as totals plus a list of day headers, each followed by its bills, and
 * lets the user move between months, open, add and swipe-delete bills. When logged in, requestData
 * fetches the month from the server and setListData rebuilds dataList in place; the adapter holds
 * that same list. setListData also records lastMonth and nextMonth for the pull gestures. When not
 * logged in, refreshLocalData draws from the "billInfoList" entries in SharedPreUtils, and offline
 * deletes edit those entries and save them back. Login changes arrive as EventBus events: a
 * successful login uploads every offline bill and then clears the store, and a rejected token
 * wipes the stored login state and calls getUserBean. initData dereferences monthBillAdapter with
 * !!, so it needs initView to have run first.
 */
package com.wx.account.koala.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.koala.glide.GlideApp
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.adapter.KLHomeMonthBillAdapter
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.ui.guide.KLGuideViewHelper
import com.wx.account.koala.ui.home.bill.KLAppendBillActivity
import com.wx.account.koala.ui.home.bill.KLBillActivity
import com.wx.account.koala.ui.home.bill.KLBillChartActivity
import com.wx.account.koala.ui.home.bill.KLBillDetailsActivity
import com.wx.account.koala.ui.home.out.KLOutToActivity
import com.wx.account.koala.ui.home.setting.KLSettingAllActivity
import com.wx.account.koala.ui.home.user.KAUserInfoActivity
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.ToastUtils
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.isInternetAvailable
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home ledger: the month's totals and its day and bill list, from the server when logged in
 * and from the offline bills ("billInfoList") when not, with month navigation, swipe delete and
 * the shortcuts to the other screens.
 */
class KLHomeFragment : BaseFragment() {
    /**
     * Handles of launched coroutines, kept so onDestroyView can cancel them. Each launch
     * overwrites its field, so only the most recent job of each kind is reachable for cancelling.
     */
    var monthBillJob: Job? = null
    var deleteBillJob: Job? = null
    var deleteDayBillJob: Job? = null
    var uploadLocalBillJob: Job? = null
    var userBeanJob: Job? = null
    //请求时间
    var chooseMonth = ""
    /**
     * Selects which slide-in animation setListData plays after loading: isRefresh for a pull down,
     * isLoadMore for a pull up. Every other loading path clears both before it starts.
     */
    var isLoadMore = false
    var isRefresh = false

    /**
     * Months in "yyyy-MM" form that the pulls move to when logged in. initView seeds them from the
     * calendar, and setListData replaces them from each server response. An empty string means
     * there is no month in that direction, and the pull then just stops its indicator.
     */
    var lastMonth = ""
    var nextMonth = ""

    /**
     * Built in initView over dataList and used with !! elsewhere, so it must exist before initData
     * or setListData run.
     */
    var monthBillAdapter: KLHomeMonthBillAdapter? = null
    //数据列表
    var dataList: MutableList<KLHomeSection> = mutableListOf()

    /**
     * Deletes one bill on the server by id and reloads the month on success. A rejected token
     * clears the phone, token, cached user and SharedPreUtils data, then calls getUserBean. Any
     * other failure closes the dialog and shows the server message or the exception text.
     */
    private fun deleteBill(id: Long) {
        if (isInternetAvailable()) {
            // Runs on the dispatcher returned by this call, not the main one. The job is kept in
            // deleteBillJob, and a new delete overwrites the reference to any earlier one.
            deleteBillJob = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                try {
                    val api = KLRetrofitClient(NEW_URL).service
                    val response = api.deleteBill(id)

                    // On success the progress dialog is not closed here, because requestData
                    // closes it once the reloaded month arrives.
                    if (response.code == 200) {
                        ToastUtils.show("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else if (ToastUtils2.isTokenInvalid(response.code, response.message)) {
                        // Session no longer valid: clear the stored login state
                        dismissProgressDialog()
                        // Phone, token and cached user are cleared before the -1 event is posted.
                        // getUserBean then sends no token header, because the stored token is now
                        // empty.
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        KLUserConfig.getInstance().userBean = null
                        EventBus.getDefault().post(KLFromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        ToastUtils.show("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        dismissProgressDialog()
                        ToastUtils.show(response.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils.show("$e")
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils.show("网络连接失败")
        }
    }

    /**
     * Same flow as deleteBill, but it calls deleteDayBill and keeps its job in deleteDayBillJob.
     */
    private fun deleteDayBill(id: Long) {
        if (isInternetAvailable()) {
            deleteDayBillJob = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                try {
                    val api = KLRetrofitClient(NEW_URL).service
                    val response = api.deleteDayBill(id)

                    if (response.code == 200) {
                        ToastUtils.show("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else if (ToastUtils2.isTokenInvalid(response.code, response.message)) {
                        // Session no longer valid: clear the stored login state
                        dismissProgressDialog()
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        KLUserConfig.getInstance().userBean = null
                        EventBus.getDefault().post(KLFromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        ToastUtils.show("登录失效，请重新登录")
                        // As in deleteBill, getUserBean goes out with an empty header map, because
                        // the token was just blanked.
                        getUserBean()
                    } else {
                        dismissProgressDialog()
                        ToastUtils.show(response.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils.show("$e")
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils.show("网络连接失败")
        }
    }


    /**
     * 将本地的离线记账保存提交在线端
     */
    private fun saveLocalBill(bean: KLAllLocalBillCommitBean) {
        // Runs on the main dispatcher, so toasts and list refreshes after the suspend call touch
        // views directly; the job is kept in uploadLocalBillJob.
        uploadLocalBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = KLRetrofitClient(NEW_URL).getService()
                val result = apiService.postAllLocalBill(bean)
                // The dialog is closed before the code is checked, so all three outcomes, and the
                // catch, leave it closed.
                dismissProgressDialog()
                if (result.code == 200) {
                    ToastUtils2.showToast("本地数据上传成功")
                    //清空本地存储的billinfo数据
                    SharedPreUtils.getInstance().setDataList("billInfoList", arrayListOf())

                    //执行成功后刷新列表
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                } else if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                    MmkvUtil.set("phone", "")
                    SPUtils.getInstance().put("token", "")
                    KLUserConfig.getInstance().userBean = null
                    EventBus.getDefault().post(KLFromLoginMsg(-1))
                    SharedPreUtils.getInstance().clearAllData();  // 清空本地数据
                    ToastUtils2.showToast("登录失效，请重新登录")
                    getUserBean()
                } else {
                    ToastUtils2.showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * Parses both strings as "yyyy-MM" months and returns true only when nowDate is strictly
     * earlier than compareDate. Equal months give false, and a string that fails to parse prints
     * the stack trace and also gives false.
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM")
        try {
            val date1 = sdf.parse(nowDate)
            val date2 = sdf.parse(compareDate)
            return date1.before(date2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Converts dp to pixels with the activity's density and keeps the half-pixel offset as a Float
     * instead of rounding. For example, 90 at density 3 gives 270.5. It uses activity!!, so it
     * only works while the fragment is attached.
     */
    fun dip2px(dipValue: Int): Float {
        val r: Resources = activity!!.resources
        return dipValue * r.displayMetrics.density + 0.5f
    }

    /** dp 转换为 px */
    fun dp2px(dipValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 检查是否登录
     */
    fun getUserBean() {
        val headers: MutableMap<String, String> = LinkedHashMap()
        val token: String = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) { // token 非空时添加到请求头
            headers["token"] = token
        }
        userBeanJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = KLRetrofitClient(NEW_URL).getService()
                val result = apiService.getToken(headers) // 请求 Token
                // result.data is read twice with !!; the null check in the same condition is what
                // guards both reads.
                if (result.code == 200 && result.data != null) {
                    SPUtils.getInstance().put("token", result.data!!.token)
                    // 更新缓存的用户信息
                    KLUserConfig.getInstance().userBean = result.data!!
                    refreshUI()
                } else {
                    // Only code 501 with the message "请先登录" counts as a logged-out answer here.
                    // Other 501 messages and other codes change nothing.
                    if (result.code == 501) {
                        if (result.message != null && !result.message.isEmpty()) {
                            if (result.message == "请先登录") { // token 无效
                                SPUtils.getInstance().put("token", "")
                                KLUserConfig.getInstance().userBean = null
                                EventBus.getDefault().post(KLFromLoginMsg(-1))
                                SharedPreUtils.getInstance().clearAllData();  // 清空本地数据
                                MmkvUtil.set("phone", "")
                                ToastUtils2.showToast("登录失效，请重新登录")

                                // Tag 2 comes back to this fragment's onEvent, which calls
                                // refreshUI. refreshUI then chooses the server or offline path
                                // from ToastUtils2.isLogin().
                                EventBus.getDefault().post(KLUserBeanMsg(2))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * Wires the pull gestures, list clicks and the header and toolbar buttons. Every navigation
     * path sets chooseMonth, writes its two "-" parts into tv_year and tv_month, and then reloads
     * from the server or from the offline store.
     */
    override fun initData() {

        refresh.setOnRefreshListener(object : OnRefreshListener {
            // Pulling down moves to a later month: nextMonth when logged in, or a later stored
            // month when offline.
            override fun onRefresh(it: RefreshLayout) {
                isRefresh = true
                isLoadMore = false
                if (ToastUtils2.isLogin()) {
                    // nextMonth is empty when the last response gave no later month, so the
                    // gesture only stops the indicators.
                    if (nextMonth.isNullOrEmpty()) {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    } else {
                        chooseMonth = nextMonth
                        // chooseMonth is split on "-", so it must keep the "yyyy-MM" form for
                        // index 1 to exist.
                        val monthList = chooseMonth.split("-")
                        tv_year.text = monthList[0]
                        tv_month.text = monthList[1]
                        requestData()
                    }
                } else { // 离线
                    // Offline, the target is the first entry in list order whose date is later
                    // than chooseMonth; flag stops the search after that hit. The result depends
                    // on stored order: with entries for month M+3 then M+1 and chooseMonth M, it
                    // picks M+3.
                    val billInfoList =
                        SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
                    if (billInfoList != null) {
                        var date = ""
                        var flag = false
                        for (i in billInfoList.indices) {
                            val billInfo: KLLocalBillInfo = billInfoList[i]
                            if (!flag) {
                                if (chooseMonth != billInfo.date) {
                                    if (compareDate(chooseMonth, billInfo.date)) {
                                        date = billInfo.date
                                        flag = true
                                    }
                                }
                            }
                        }
                        // An empty date means no stored month is later, so the view stays on the
                        // current month.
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
                        // With no offline store at all, the month shows zero totals and the
                        // empty-list view.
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

        // Load-more then fires only on an explicit pull-up, not automatically when the list
        // reaches its end.
        refresh.setEnableAutoLoadMore(false)
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            // Pulling up moves to an earlier month: lastMonth when logged in, or an earlier stored
            // month when offline.
            override fun onLoadMore(it: RefreshLayout) {
                isRefresh = false
                isLoadMore = true
                if (ToastUtils2.isLogin()) {
                    // An empty lastMonth means the server reported no earlier month.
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
                    // date starts as chooseMonth and ends as the last entry, in list order, whose
                    // date is earlier. flag never changes, so it only skips entries equal to
                    // chooseMonth. With entries M-1 then M-3 it picks M-3. With no earlier entry,
                    // date stays chooseMonth and the same month is redrawn.
                    var date = chooseMonth
                    if (billInfoList != null) {
                        var flag = chooseMonth
                        for (i in billInfoList.indices) {
                            val billInfo: KLLocalBillInfo = billInfoList[i]
                            if (flag != billInfo.date) {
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
                        // Same empty state as the pull-down path when nothing is stored.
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

        // Only a click whose view id is ll_message does anything. Header rows, which carry a
        // dailyBillDetail instead of a userAccountBook, open nothing.
        monthBillAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.ll_message -> {
                        // position indexes dataList directly, which works because the adapter was
                        // built over this same list.
                        val section: KLHomeSection = dataList[position]
                        if (section.userAccountBook != null) {
                            val userAccountBook: KLHomeBillBean.DailyBillDetail.UserAccountBook =
                                section.userAccountBook!!
                            val intent = Intent(context, KLBillDetailsActivity::class.java)
                            intent.putExtra("billId", userAccountBook.id)
                            intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                            intent.putExtra("billTypeName", userAccountBook.billTypeName)
                            intent.putExtra("billName", userAccountBook.billName)
                            // The amount is passed as a string. Request code 100 makes
                            // onActivityResult reload the month when the detail screen closes.
                            intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                            intent.putExtra("billDate", userAccountBook.billDate)
                            intent.putExtra("remarks", userAccountBook.remarks)
                            intent.putExtra("chooseMonth", chooseMonth)
                            startActivityForResult(intent, 100)
                        }
                    }
                }
            }
        })

        RxUtils.doubleClick(iv_append_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Request code 100 reloads the month after the add screen returns, whether or not
                // a bill was saved.
                startActivityForResult(Intent(activity, KLAppendBillActivity::class.java), 100)
            }
        })

        RxUtils.doubleClick(ll_no_login_hint, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The hint row is hidden or shown to match what ToastUtils2.checkLogin returns at
                // the moment of the click.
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
                    // Request code 1000 leads onActivityResult to read a "name" extra and refresh
                    // the user.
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
                    // This screen receives the month under "chooseMonth", while the budget screen
                    // below receives it under "month".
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
                // The analytics event is recorded before the login check, so it is counted even
                // when the export screen does not open.
                MobclickAgent.onEvent(activity, "outTo")
                if (ToastUtils2.checkLogin(requireActivity(), 1)) {
                    startActivity(Intent(activity, KLOutToActivity::class.java))
                }
            }
        })
        RxUtils.doubleClick(tv_message, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // This button opens its screen with no login check.
                MobclickAgent.onEvent(activity, "clock")
                startActivity(Intent(activity, KLClockActivity::class.java))
            }
        })
        RxUtils.doubleClick(ll_month_choose, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The callback reloads the chosen month but leaves isRefresh and isLoadMore as the
                // last pull set them. The following setListData may therefore still play that
                // pull's slide animation.
                val dateDialog  = KLMonthDialog.getInstance()
                dateDialog.setChooseMonth(chooseMonth)
                dateDialog.setListener(object :
                    OnCalendarClickListener {
                    override fun onCalendarItemClick(s: String) {
                        chooseMonth = s
                        val monthList = chooseMonth.split("-")
                        tv_year?.text = monthList[0]
                        tv_month?.text = monthList[1]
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

    /**
     * Registers for EventBus events (paired with the unregister in onDestroyView), shows the guide
     * once, and sets the current, previous and next month. It then builds the swipe list and
     * adapter, sets the pull labels and loads data for the current login state.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        // The flag is written before the guide is shown, so the guide appears only on the first
        // run even if it is closed early.
        val guideShown = SPUtils.getInstance().getBoolean("isFirst", false)
        if (guideShown == false) {
            SPUtils.getInstance().put("isFirst", true)
            val helper = KLGuideViewHelper(activity)
            helper?.addView(R.id.ll_add, 0)
            helper?.addView(R.id.rv_month_bill, 1)?.listener()?.dismiss { }
                ?.show()
        }
        val ca = Calendar.getInstance()
        //获取本月
        val monthDate = SimpleDateFormat("yyyy-MM")
        // chooseMonth starts at the current month. Calendar.add rolls the year, so one month back
        // from a January gives the previous December.
        chooseMonth = monthDate.format(ca.getTime())
        val chooseMonthArray = chooseMonth.split("-")
        tv_year.setText(chooseMonthArray[0])
        tv_month.setText(chooseMonthArray[1])
        //获取上个月
        val ca1 = Calendar.getInstance()
        ca1.add(Calendar.MONTH, -1)
        lastMonth = monthDate.format(ca1.getTime())

        //获取下个月
        val ca2 = Calendar.getInstance()
        ca2.add(Calendar.MONTH, 1)
        nextMonth = monthDate.format(ca2.getTime())
        Log.d("hahah", lastMonth + "...." + nextMonth)
        var lineLayoutManager = LinearLayoutManager(activity)
        lineLayoutManager?.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = lineLayoutManager
        // Each row gets one right-side menu item labelled "删除", built from the item_pay and white
        // colours and dp2px(67f). The analytics event here fires whenever the creator runs for a
        // row, separately from the one on menu clicks.
        val swipeMenuCreator = SwipeMenuCreator { leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int ->
            MobclickAgent.onEvent(activity, "deleteBill");
            val item1 = SwipeMenuItem(activity)
            item1.鬚蠶矡糴(resources.getColor(R.color.item_pay))
            item1.setText("删除") // 文字。
            item1.貜鬚鷙(resources.getColor(R.color.white))
            item1.鷙蠶龘籲龘矡鼕齇(dp2px(67f))
            item1.爩颱(LinearLayout.LayoutParams.MATCH_PARENT)
            rightMenu.蠶鱅鼕(item1)
        }

        rv_month_bill.setSwipeMenuCreator(swipeMenuCreator)
        // The tapped row decides between deleting a whole day and deleting one bill. Logged-in
        // deletes go to the server; offline deletes edit the stored entries and redraw.
        rv_month_bill.setOnItemMenuClickListener(OnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
            menuBridge.蠶鱅鼕()
            MobclickAgent.onEvent(activity, "deleteBill");
            // position is used as an index into dataList, so the adapter's positions must match
            // dataList one to one. A section holds either a daily bill header or a single
            // sub-bill, and this decides which delete path runs.
            val sec = dataList.get(position)
            if (sec.dailyBillDetail != null) {
                //删除日账单
                val dailyId = sec.dailyBillDetail!!.id
                // Logged in, the whole day is deleted on the server through deleteDayBill.
                if (ToastUtils2.isLogin()) {
                    deleteDayBill(dailyId)
                } else {
                    // This local list shadows the dataList field and holds the offline store. Its
                    // entries are edited in place and then written back.
                    var dataList: List<KLLocalBillInfo>? = SharedPreUtils.getInstance().getDataList("billInfoList") //获取本地所有的账单列表
                    if (dataList != null) {
                        var jZHomeBillBean: KLHomeBillBean? = null
                        var totalIncomeAmount: String = ""
                        var totalExpenditureAmount: String = ""


                        var searching = true
                        for (jzLocalBillInfo in dataList) {
                            // Only the first entry whose date equals chooseMonth is edited;
                            // searching turns false after a removal, so later entries for the same
                            // month are left alone.
                            if (chooseMonth == jzLocalBillInfo.date && searching) {

                                jZHomeBillBean = jzLocalBillInfo.jZHomeBillBean!!
                                val dailyBillDetailList = jZHomeBillBean.dailyBillDetailList
                                totalIncomeAmount = jZHomeBillBean.totalIncomeAmount
                                totalExpenditureAmount = jZHomeBillBean.totalExpenditureAmount
                                // The matched day's amounts are subtracted from the month totals
                                // as BigDecimal strings. For example, a total of "120.50" minus a
                                // day of "20.25" stores "100.25". Each amount must be a numeric
                                // string for the parse to succeed.
                                for (in1 in dailyBillDetailList!!) {
                                    if (in1.id == dailyId && searching) {
                                        val incomeMoney = in1.incomeAmount
                                        val expendMoney = in1.expenditureAmount
                                        //计算总的金额--
                                        totalIncomeAmount = BigDecimal(totalIncomeAmount).subtract(
                                            BigDecimal(incomeMoney)).toString()
                                        jZHomeBillBean.totalIncomeAmount = (totalIncomeAmount)
                                        totalExpenditureAmount = BigDecimal(totalExpenditureAmount).subtract(
                                            BigDecimal(expendMoney)).toString()
                                        jZHomeBillBean.totalExpenditureAmount = (totalExpenditureAmount)

                                        // The break right after remove keeps the for-each from
                                        // advancing its iterator over a list that has just
                                        // changed.
                                        dailyBillDetailList.remove(in1)
                                        searching = false
                                        break
                                    }
                                }

                            }
                        }
                        // The store is written back even when nothing matched, in which case it is
                        // saved unchanged.
                        SharedPreUtils.getInstance().setDataList("billInfoList", dataList) //保存数据
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            } else {
                //子账单
                val userAccountBook = sec?.userAccountBook
                val billID = userAccountBook!!.id
                val dailyId = userAccountBook.dailyBillId
                val billMoney = userAccountBook.billAmount
                val billType = userAccountBook.billTypeName
                // Logged in, only the single bill is deleted on the server through deleteBill.
                if (ToastUtils2.isLogin()) {
                    deleteBill(billID)
                } else {
                    var dataList: List<KLLocalBillInfo>? = SharedPreUtils.getInstance().getDataList("billInfoList") //获取本地所有的账单列表
                    if (dataList != null) {
                        var jZHomeBillBean: KLHomeBillBean? = null
                        var searching = true
                        for (jzLocalBillInfo in dataList) {
                            if (chooseMonth == jzLocalBillInfo.date && searching) {
                                jZHomeBillBean = jzLocalBillInfo.jZHomeBillBean!!
                                val dailyBillDetailList = jZHomeBillBean.dailyBillDetailList!!
                                // Finds the day by dailyId inside the chosen month's entry, then
                                // the bill by its id. searching is turned off after the first
                                // removal, so later days and entries are only scanned.
                                loop@ for (in1 in dailyBillDetailList) {
                                    if (in1.id == dailyId && searching) {
                                        var userAccounts = in1.userAccountBooks!!
                                        for (in2 in userAccounts) {
                                            if (in2.id == billID && searching) {
                                                // The bill type name "收入" counts as income; every
                                                // other type is subtracted from expenditure. For
                                                // example, a day with "50" spent and a bill of "20"
                                                // becomes "30", and the month total drops by the
                                                // same "20".
                                                if (billType == "收入") {
                                                    //计算总的金额--日
                                                    in1.incomeAmount = BigDecimal(in1.incomeAmount).subtract(
                                                        BigDecimal(billMoney)).toString()
                                                    //计算总的金额--月
                                                    jZHomeBillBean.totalIncomeAmount = BigDecimal(jZHomeBillBean.totalIncomeAmount).subtract(
                                                        BigDecimal(billMoney)).toString()
                                                } else {
                                                    //计算总的金额--日
                                                    in1.expenditureAmount = BigDecimal(in1.expenditureAmount).subtract(
                                                        BigDecimal(billMoney)).toString()
                                                    //计算总的金额--月
                                                    jZHomeBillBean.totalExpenditureAmount = BigDecimal(jZHomeBillBean.totalExpenditureAmount).subtract(
                                                        BigDecimal(billMoney)).toString()
                                                }
                                                // As with the day delete, the break right after
                                                // remove stops iteration before the bill list's
                                                // iterator is used again.
                                                userAccounts.remove(in2)
                                                searching = false
                                                break
                                            }
                                        }

                                        // This check runs for the matched day after its bill loop.
                                        // Once the day's last bill is gone, the day itself is
                                        // removed and the scan of days ends.
                                        if (userAccounts.size == 0) {//日账单下面的子账单没有了则移除当前日账单
                                            dailyBillDetailList.remove(in1)
                                            break@loop
                                        }

                                    }
                                }
                            }
                        }
                        // Saved back and redrawn with both animation flags cleared.
                        SharedPreUtils.getInstance().setDataList("billInfoList", dataList) //保存数据
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            }


        })

        // 创建适配器，并且设置到RecyclerView。
        monthBillAdapter = KLHomeMonthBillAdapter(dataList)
        // The adapter keeps this list reference, so setListData clears and refills it rather than
        // replacing it. The logout event, which does replace it, hands the new list over through
        // setNewData.
        rv_month_bill.adapter = (monthBillAdapter)

        class_header.鱅爩鼕颱鬚鼕(false)
        // These are class-level fields on ClassicsFooter, so the labels apply to every
        // ClassicsFooter instance, not only this screen's.
        ClassicsFooter.齇籲鱅蠶籲竈鬚颱癵 = "上拉查看上月数据"
        ClassicsFooter.貜矡颱 = "上拉查看上月数据"


        ClassicsFooter.竈鼕鷙蠶爩癵 = "...正在加载..."
        ClassicsFooter.鬚鷙爩爩鱅 = "...正在加载..."

        // setListData sets the first two of these calls to 0f during its slide animation and back
        // to 100f when it ends, matching the values set here.
        refresh.簾籲貜鼕癵(100f)
        refresh.齇籲鱅蠶籲竈鬚颱癵(100f)
        refresh.癵鱅籲糴糴鷙蠶(1.5f)
        refresh.鬚鷙爩爩鱅(1.5f)
        refresh.鬚癵鼕蠶(1.0f)
        refresh.竈鼕鷙蠶爩癵(1.0f)

        // Logged in: show the stored phone, then the cached nickname and avatar if present, and
        // load the month behind a progress dialog.
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = LinearLayout.GONE
            val phone = MmkvUtil.getString("phone")
            tv_name.text = phone
            if (KLUserConfig.getInstance().userBean == null) {

            } else {
                val user = KLUserConfig.getInstance().userBean!!
                if (user.nickname == null) {

                } else {
                    tv_name.text = user.nickname
                }
                if (user.headPicture == null || user.headPicture.length <= 0) {

                } else {
                    // The corner radius comes from dip2px(90), and setExceptCorner is given false
                    // for all four flags.
                    var roundedCornerTransForm = CornerTransform(context, dip2px(90))
                    roundedCornerTransForm.setExceptCorner(false, false, false, false)
                    GlideApp
                        .with(this)
                        .load(user.headPicture)
                        .transform(roundedCornerTransForm)
                        .into(iv_head)
                }

            }
            if (isInternetAvailable()) {
                showProgressDialog(R.string.waiting)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }

        } else {
            // When not logged in, nothing is drawn here directly. What appears depends on
            // getUserBean's answer: refreshUI on success, or the KLUserBeanMsg(2) event after the
            // 501 login message.
            getUserBean()
        }
    }


    /**
     * resultCode is not checked, so any screen started with request code 100 triggers a reload
     * when it closes, even if it was cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (ToastUtils2.isLogin()) {
                isRefresh = false
                isLoadMore = false
                //获取账单列表
                requestData()
            } else {
                isRefresh = false
                isLoadMore = false
                refreshLocalData()
            }
        } else if (requestCode == 1000 && data != null) {
            if (ToastUtils2.isLogin()) {
                val name = data.getStringExtra("name")
                tv_name.text = name
                if (isInternetAvailable()) {
                    getUserBean()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            } else {
                tv_name.text = "未登录"
            }
        }
    }

    /**
     * Draws chooseMonth from the offline store and always stops both pull indicators. If several
     * stored entries share the month, each one calls setListData, which clears dataList first, so
     * the last entry wins.
     */
    fun refreshLocalData() {
        ll_no_login_hint.visibility = View.VISIBLE
        val billInfoList = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>("billInfoList")
        var found = false
        if (billInfoList != null) {
            for (item in billInfoList) {
                if (item.date == chooseMonth) {
                    // The matched entry is assumed to carry a bill; a null jZHomeBillBean there
                    // throws.
                    setListData(item.jZHomeBillBean!!)
                    found = true
                }
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        // No stored entry for the month: hide the list, show the empty view and reset the totals.
        if (!found) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /**
     * Every job is cancelled here so no coroutine touches the synthetic view references after the
     * view is gone; registration from initView is undone here too, so the two must stay
     * paired.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        monthBillJob?.cancel()
        deleteBillJob?.cancel()
        deleteDayBillJob?.cancel()
        uploadLocalBillJob?.cancel()
        userBeanJob?.cancel()
    }


    /**
     * Only tag 2 is acted on; other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDUserBeanMsg: KLUserBeanMsg) {
        when (jDUserBeanMsg.tag) {
            2 -> {
                refreshUI()
            }
        }
    }

    /**
     * Redraws the header for the current login state and reloads the month from the server, or
     * from the offline store when logged out. getUserBean and the tag-2 event both end here.
     */
    fun refreshUI() {
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone")
            tv_name.text = phone
            val localBean = KLUserConfig.getInstance().userBean
            if (localBean != null) {
                val userBeanNickname = localBean.nickname
                if (userBeanNickname != null) {
                    tv_name.text = userBeanNickname
                }
                val myHead = localBean.headPicture
                if (myHead != null && myHead.isNotEmpty()) {
                    val cornerTransform = CornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    // This avatar load uses Glide directly, while initView uses GlideApp, with the
                    // same corner transform.
                    Glide.with(this).load(myHead).transform(cornerTransform).into(iv_head)
                }
            }

            if (isInternetAvailable()) {
                // This path's dialog text is public_data_loading, while initView uses waiting.
                showProgressDialog(R.string.public_data_loading)
                isRefresh = false
                isLoadMore = false
                //获取账单列表
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }

        } else {
            isRefresh = false
            isLoadMore = false
            refreshLocalData()
        }
    }



    //请求月份账单
    fun requestData() {
        if (isInternetAvailable()) {
            // The job is kept in monthBillJob, but the scope is created fresh on Dispatchers.Main
            // and is not tied to the fragment lifecycle, so requireView() below throws if the view
            // is gone when the call returns. A job cancelled with the view leaves the catch at once.
            monthBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = KLRetrofitClient(NEW_URL).getService()
                    // The month requested is whatever chooseMonth holds when the coroutine runs. A
                    // 200 with no data makes the !! below throw, and that exception's text is
                    // shown from the catch.
                    val result = apiService.getMonthBill(chooseMonth)
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    if (result.code == 200) {
                        //获取数据
                        setListData(result.data!!)
                    } else {
                        //登录失效，清除登录信息
                        if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                            // The logout steps match the delete paths, except the toast comes
                            // first and the dialog was already closed above.
                            ToastUtils2.showToast("登录失效，请重新登录")
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            KLUserConfig.getInstance().userBean = null
                            EventBus.getDefault()
                                .post(KLFromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            getUserBean()
                        } else
                            ToastUtils2.showToast(result.message)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown before any view work, so a cancelled job does not
                    // reach requireView() in this catch.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            // Without a connection the request is never sent. The indicators and dialog are closed
            // so a pull does not stay spinning.
            ToastUtils2.showToast("网络连接失败")
            dismissProgressDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
    }


    /**
     * Rebuilds dataList as one header section per day, each followed by one section per bill in
     * that day. For example, two days with 3 and 1 bills give six entries: a header at 0, bills at
     * 1 to 3, a header at 4 and a bill at 5. The menu click handler relies on exactly this layout.
     */
    fun setListData(data: KLHomeBillBean) {
        dataList.clear()
        // Every view is looked up through requireView(), so this must only run while the view
        // exists.
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()

        // Zero totals written as "0.0" or "0.00" are shown as "0". Any other value is shown as its
        // own string.
        val income = if (data.totalIncomeAmount.toString() == "0.0" || data.totalIncomeAmount.toString() == "0.00") {
            "0"
        } else {
            data.totalIncomeAmount.toString()
        }
        requireView().findViewById<TextView>(R.id.tv_income).text = income
        // Text size follows the total's length. "12345.67" (8 characters) stays at 25, "123456.78"
        // (9) drops to 19, and more than 10 characters drops to 16.
        if (data.totalIncomeAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 16f
        } else if (data.totalIncomeAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 19f
        } else {
            requireView().findViewById<TextView>(R.id.tv_income).textSize = 25f
        }

        val expend = if (data.totalExpenditureAmount.toString() == "0.0" || data.totalExpenditureAmount.toString() == "0.00") {
            "0"
        } else {
            data.totalExpenditureAmount.toString()
        }
        requireView().findViewById<TextView>(R.id.tv_expend).text = expend
        if (data.totalExpenditureAmount.toString().length > 10) {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 16f
        } else if (data.totalExpenditureAmount.toString().length > 8) {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 19f
        } else {
            requireView().findViewById<TextView>(R.id.tv_expend).textSize = 25f
        }

        // These months drive the next pull gestures. An empty value from the server stops
        // navigation in that direction.
        if (data.lastMonth.isNullOrEmpty()) {
            lastMonth = ""
        } else {
            lastMonth = data.lastMonth
        }

        if (data.nextMonth.isNullOrEmpty()) {
            nextMonth = ""
        } else {
            nextMonth = data.nextMonth
        }
        // The response must carry a day list; it may be empty, which leads to the empty view
        // below.
        val dailyBillDetailList = data.dailyBillDetailList!!
        if(dailyBillDetailList.isNotEmpty()){
            for (dailyBillDetailBean in dailyBillDetailList) {
                val section = KLHomeSection(true, dailyBillDetailBean)
                dataList.add(section)
                val userAccountBooks = dailyBillDetailBean.userAccountBooks
                if (userAccountBooks != null && userAccountBooks.isNotEmpty()) {
                    for (userAccountBookBean in userAccountBooks) {
                        val section1 = KLHomeSection(userAccountBookBean)
                        dataList.add(section1)
                    }
                }
            }
        }
        if(dataList.size > 0){
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.GONE
        }else{
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }
        // The adapter holds dataList itself, so a full change notification is enough for it to
        // show the new rows.
        monthBillAdapter!!.notifyDataSetChanged()
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val recyclerViewHeight = requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measuredHeight
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay
            .getMetrics(dm)

        // screenHeight sets how far below the list the load-more animation starts.
        val screenHeight = dm.heightPixels
        // If both isRefresh and isLoadMore are set, both blocks run. The second animation replaces
        // the first on the list. A hidden (empty) list never animates, so it keeps the pulls on.
        if (isRefresh && dataList.size > 0) {
            // During the slide-in both pulls are held at the values set here and both labels are
            // hidden, so a new pull cannot start while the list is moving.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).竈爩癵籲(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).颱齇蠶爩貜鬚(false)
            requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.GONE
            requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).簾籲貜鼕癵(0f)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).齇籲鱅蠶籲竈鬚颱癵(0f)
            // Slide the list in from above after a refresh
            val animation = TranslateAnimation(0f, 0f, -1000f, 0f)
            animation.duration = 400
            animation.fillAfter = false
            animation.setFillEnabled(true)
            animation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                }

                // This is the only place the earlier state is restored.
                override fun onAnimationEnd(animation: Animation?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).竈爩癵籲(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).颱齇蠶爩貜鬚(true)
                    requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.VISIBLE
                    requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).簾籲貜鼕癵(100f)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).齇籲鱅蠶籲竈鬚颱癵(100f)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).animation = animation
            animation.startNow()
            // The new month is shown from its first row.
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
        // This block is checked after the refresh block; every caller sets at most one of the two
        // flags.
        if (isLoadMore && dataList.size > 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).竈爩癵籲(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).颱齇蠶爩貜鬚(false)
            requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.GONE
            requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).簾籲貜鼕癵(0f)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).齇籲鱅蠶籲竈鬚颱癵(0f)
            // Slide the list in from the bottom of the screen after loading more
            val animation = TranslateAnimation(0f, 0f, screenHeight-300f, 0f)
            animation.duration = 400
            animation.fillAfter = false
            animation.setFillEnabled(true)
            animation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                }

                // Restores the same pull settings and labels as the refresh animation's end, in a
                // different order.
                override fun onAnimationEnd(animation: Animation?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).颱齇蠶爩貜鬚(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).竈爩癵籲(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).簾籲貜鼕癵(100f)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).齇籲鱅蠶籲竈鬚颱癵(100f)
                    requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.VISIBLE
                    requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).animation = animation
            animation.startNow()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
    }
    

    /**
     * 登录信息回调处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDFromLoginMsg: KLFromLoginMsg) {
        when (jDFromLoginMsg.tag) {
            -1 // 取消登录
            -> {
                //更换头像
                Glide.with(this)
                    .load(R.mipmap.jd_icon_default_head_portrait)
                    .into(iv_head)
                //更换名称
                tv_name.text = "未登录"
                tv_income.text = "0"
                tv_expend.text = "0"
                ll_no_login_hint.visibility = View.VISIBLE
                // A new empty list replaces dataList, and setNewData passes it to the adapter so
                // the field and the adapter share a list again.
                dataList = arrayListOf()
                monthBillAdapter!!.setNewData(dataList)
                monthBillAdapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE
            }
            1 // 登录成功
            -> {
                ll_no_login_hint.visibility = View.GONE
                if (KLUserConfig.getInstance().userBean != null) {
                    val user: KLUserBean = KLUserConfig.getInstance().userBean!!
                    // The phone number shows first, and a non-null nickname replaces it.
                    tv_name.text = user.phoneNumber
                    user.nickname?.let { tv_name.text = it }
                    user.headPicture?.let {
                        if (it.isNotEmpty()) {
                            val transform = CornerTransform(context, dip2px(90))
                            transform.setExceptCorner(false, false, false, false)
                            Glide.with(this)
                                .load(it)
                                .transform(transform)
                                .into(iv_head)
                        }
                    }
                }
                // Every bill of every day of every stored month is flattened into one upload list.
                // For example, two months with three bills each send six items. Only amount, date,
                // name, type and remarks are copied, with the amount parsed as BigDecimal; ids are
                // not copied.
                val dataList = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>(
                    "billInfoList"
                )
                if (dataList != null) {
                    if (dataList.size > 0) {
                        val bean = KLAllLocalBillCommitBean()
                        bean.userAccountBooks = java.util.ArrayList<KLAllLocalBillCommitBean.UserAccount>()
                        for (billInfo in dataList) {
                            billInfo.jZHomeBillBean!!.dailyBillDetailList!!.forEach {
                                it.userAccountBooks!!.forEach { bills ->
                                    val item = KLAllLocalBillCommitBean.UserAccount()
                                    item.billAmount = BigDecimal(bills.billAmount)
                                    item.billDate = bills.billDate
                                    item.billName = bills.billName
                                    item.billType = bills.billType
                                    item.remarks = bills.remarks
                                    bean.userAccountBooks!!.add(item)
                                }
                            }
                        }
                        // Without a connection the bills stay stored and nothing is loaded, so the
                        // list keeps whatever it showed before.
                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.loading)
                            saveLocalBill(bean)
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    } else {
                        // An empty or absent offline store skips the upload and loads the month
                        // directly.
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    }
                } else {
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                }
            }
        }
    }


    /**
     * The synthetic view references used throughout this fragment resolve against this layout.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }

}
