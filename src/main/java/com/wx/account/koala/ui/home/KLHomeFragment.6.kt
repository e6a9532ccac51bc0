package com.wx.account.koala.ui.home

import app.shared.module.common.adapter.KLHomeMonthBillAapter
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class KLHomeFragment : BaseFragment() {

    var jDHomeMonthBillAapter: KLHomeMonthBillAapter? = null

    private lateinit var toDayPop: KLHomeTodayPop

    private var launch: Job? = null

    //请求时间
    var chooseMonth: String = ""
    var lastMonth: String = ""

    //数据列表
    var dataList: MutableList<KLHomeSection> = mutableListOf()

    //请求月份账单
    fun requestData() {
        if (isInternetAvailable()) {
            // The job is kept in launch, but the scope is created fresh on Dispatchers.Main and is
            // not tied to the fragment lifecycle, so requireView() below throws if the view is
            // gone when the call returns.
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = KLRetrofitClient(1).getService()
                    // chooseMonth is sent as given; with the initial empty string the request
                    // carries no month.
                    val result = apiService.getMonthBill(chooseMonth)
                    // Progress dialog and both refresh/load-more indicators are stopped on every
                    // path (success, server error, exception, no network), so a spinner never
                    // stays on screen.
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    // Only code 200 fills the list; any other code either logs the user out or
                    // shows the server message.
                    if (result.code == 200) {
                        //获取数据
                        setListData(result.data)
                    } else {
                        //登录失效，清除登录信息
                        if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                            // Logout clears the phone, the token, the in-memory user and all
                            // shared preferences, and posts KLFromLoginMsg(-1) so listeners can
                            // react before getUserBean() runs.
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
                    dismissProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            ToastUtils2.showToast("网络连接失败")
            dismissProgressDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
    }

}
