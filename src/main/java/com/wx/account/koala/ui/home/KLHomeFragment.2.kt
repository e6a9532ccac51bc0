package com.wx.account.koala.ui.home

import android.annotation.SuppressLint
import android.content.res.Resources
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import java.text.SimpleDateFormat
import java.util.LinkedHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import shared.common.core.app.adapter.HomeMonthBillAdapter
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2

class KLHomeFragment : BaseFragment() {

    var lastMonth = ""
    var nextMonth = ""
    var chooseMonth = ""
    var dataList: MutableList<KLHomeSection> = mutableListOf()
    var jDHomeMonthBillAapter: HomeMonthBillAdapter? = null
    private var launch3: Job? = null
    private var launch4: Job? = null

    /**
     * 将本地的离线记账保存提交在线端
     */
    private fun savaLocalBill(bean: KLAllLocalBillCommitBean) {
        // Runs on the main dispatcher, so toasts and list refreshes after the suspend call touch
        // views directly; the job is kept in launch3.
        launch3 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = KLRetrofitClient(1).getService()
                val deferred = apiService.postAllLocalBill(bean)
                dismissProgressDialog()
                if (deferred.code == 200) {
                    ToastUtils2.showToast("本地数据上传成功")
                    //清空本地存储的billinfo数据
                    SharedPreUtils.getInstance().setDataList("billInfoList", arrayListOf())

                    //执行成功后刷新列表
                    setRefresh(false)
                    setLoadMore(false)
                    requestData()
                } else if (ToastUtils2.isTokenInvalid(deferred.code, deferred.message)) {
                    // Token-invalid path wipes phone, token, cached user and all local data, then
                    // calls getUserBean so the next token request goes out with no token header.
                    MmkvUtil.set("phone", "")
                    SPUtils.getInstance().put("token", "")
                    KLUserConfig.getInstance().userBean = null
                    EventBus.getDefault().post(KLFromLoginMsg(-1))
                    // Runs after the login-reset event is posted, so subscribers react before
                    // local data is gone.
                    SharedPreUtils.getInstance().clearAllData();  // 清空本地数据
                    ToastUtils2.showToast("登录失效，请重新登录")
                    getUserBean()
                } else {
                    ToastUtils2.showToast(deferred.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * Compares at month precision only: "2023-05" vs "2023-06" gives true, equal months give
     * false, and any unparsable input also gives false.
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
     * Adds 0.5 for rounding but returns Float, so the caller truncates; e.g. 10 dp at density 2.75
     * gives 28.0. Throws if the fragment is detached, because activity is forced non-null.
     */
    fun dip2px(dipValue: Int): Float {
        val r: Resources = activity!!.resources
        return dipValue * r.displayMetrics.density + 0.5f
    }

    /** dp 转换为 px */
    fun dp2px(dipValue: Float): Int {
        // Uses system density instead of the activity's; 10 dp at density 3.0 gives 30.
        val scale = Resources.getSystem().displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 检查是否登录
     */
    fun getUserBean() {
        // LinkedHashMap keeps header insertion order; with an empty token the request is sent with
        // no headers.
        val headers: MutableMap<String, String> = LinkedHashMap()
        val token: String = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) { // token 非空时添加到请求头
            headers["token"] = token
        }
        launch4 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = KLRetrofitClient(1).getService()
                val deferred = apiService.getToken(headers) // 请求 Token
                if (deferred.code == 200 && deferred.data != null) {
                    SPUtils.getInstance().put("token", deferred.data!!.token)
                    // 更新缓存的用户信息
                    KLUserConfig.getInstance().userBean = deferred.data!!
                    refreshUI()
                } else {
                    // Only a 501 with the exact message "请先登录" clears the session; other failures
                    // are silent.
                    if (deferred.code == 501) {
                        if (deferred.message != null && !deferred.message.isEmpty()) {
                            if (deferred.message == "请先登录") { // token 无效
                                SPUtils.getInstance().put("token", "")
                                KLUserConfig.getInstance().userBean = null
                                EventBus.getDefault().post(KLFromLoginMsg(-1))
                                SharedPreUtils.getInstance().clearAllData();  // 清空本地数据
                                MmkvUtil.set("phone", "")
                                ToastUtils2.showToast("登录失效，请重新登录")

                                // Posted after the session reset, so listeners of KLUserBeanMsg
                                // see an empty user.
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
}
