package com.wx.account.koala.ui.home

import app.common.core.core.core.KLHomeMonthBillAapter
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils
import com.wx.account.koala.util.ToastUtils2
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
    private var launch: Job? = null
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    private var launch4: Job? = null
    private var chooseMonth = ""
    private var isLoadMore = false
    private var isRefresh = false

    private var lastMonth = ""
    private var nextMonth = ""

    private var jDHomeMonthBillAapter: KLHomeMonthBillAapter? = null
    private var dataList = mutableListOf<KLHomeSection>()
    private fun deleteBill(id: Long) {
        // With no network, no request is sent and the dialog is closed at once.
        if (isInternetAvailable()) {
            // Runs on the dispatcher returned by this call, not the main one. The job is kept in
            // launch1, and a new delete overwrites the reference to any earlier one.
            launch1 = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                try {
                    val api = KLRetrofitClient(1).service
                    val response = api.deleteBill(id)

                    // Only code 200 counts as success. Any other code either ends the session or
                    // shows the server's message.
                    if (response.code == 200) {
                        ToastUtils.show("删除成功")
                        setRefresh(false)
                        setLoadMore(false)
                        // Both flags are cleared first so that requestData() reloads from scratch
                        // and does not append a further page.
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
                        // The stored phone, token and cached user are blanked before the logout
                        // event is posted and the shared preferences are wiped. Listeners of
                        // KLFromLoginMsg(-1) then see the logged-out state.
                        getUserBean()
                    } else {
                        dismissProgressDialog()
                        ToastUtils.show(response.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    // The exception text is shown as it is. The progress dialog is closed on every
                    // failure path so it never stays on screen.
                    ToastUtils.show("$e")
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils.show("网络连接失败")
        }
    }

    /**
     * Same flow as deleteBill, but it calls deleteDayBill and keeps its job in launch2.
     */
    private fun deleteDayBill(id: Long) {
        if (isInternetAvailable()) {
            launch2 = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                try {
                    val api = KLRetrofitClient(1).service
                    val response = api.deleteDayBill(id)

                    if (response.code == 200) {
                        ToastUtils.show("删除成功")
                        setRefresh(false)
                        setLoadMore(false)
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

}
