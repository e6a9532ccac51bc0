package com.wx.account.koala.ui.home

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.wx.account.koala.R
import com.wx.account.koala.api.RetrofitClient
import com.wx.account.koala.bean.KLBaseBean
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//首页
class KLHomeFragment : BaseFragment() {

    var isLoadMore = false
    var isRefresh = false

    var launch: Job? = null
    var launch1: Job? = null
    var launch2: Job? = null
    var launch3: Job? = null
    var launch4: Job? = null

    var chooseMonth = ""

    val dataList = mutableListOf<KLHomeSection>()


    private fun initDataMation() {
        EventBus.getDefault().register(this)
    }

    fun getUserBean() {

        if (!TextUtils.isEmpty(MmkvUtil.getString("token"))) {

            launch1 = lifecycleScope.launch {
                try {
                    hideProgressDialog()
                    lateinit var userBeanBase: KLBaseBean<KLUserBean>

                    // The response is assigned off the main thread, but the code check and all
                    // view updates below run back on the lifecycle scope's main dispatcher.
                    withContext(Dispatchers.IO) {
                        userBeanBase = RetrofitClient.service().getUserBean("0")
                    }
                    val code = userBeanBase.code
                    if (code == 0) {
                        val userBean = userBeanBase.resultObject
                        KLUserConfig.getInstance().userBean = userBean
                        refreshUI()
                    } else {
                        ToastUtils2.showToast(userBeanBase.message)

                    }
                } catch (e: CancellationException) {
                    //协程被取消
                } catch (exception: Exception) {
                    hideProgressDialog()
                    Log.e("KLHomeFragment", exception.message.toString())
                } finally {
                    hideProgressDialog()
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 reloads bills, by network when logged in, otherwise from the local cache;
        // both reset the paging flags first so the result is treated as a fresh load.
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

    fun refreshLocalData() {
        ll_no_login_hint.visibility = View.VISIBLE
        // Offline bills are cached per month; only the entry whose date equals chooseMonth is
        // shown, and if none matches, the empty-month layout and zero totals are used.
        val navigation = SharedPreUtils.getInstance().getDataList("billInfoList")
        var isExit = false
        if (navigation != null) {
            for (item in navigation) {
                if (item.date == chooseMonth) {
                    val list = item.jzHomeBillBean
                    // The matched entry is assumed to carry a bill; a null jzHomeBillBean there
                    // throws.
                    setListData(list!!)
                    isExit = true
                }
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        if (!isExit) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        // Both spinners are ended unconditionally because the local path has no paging to wait on.
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /**
     * Every job is cancelled here so no coroutine touches the synthetic view references after the
     * view is gone; registration from initDataMation is undone here too, so the two must stay
     * paired.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        launch?.cancel()
        launch1?.cancel()
        launch2?.cancel()
        launch3?.cancel()
        launch4?.cancel()
    }

    private lateinit var contactAdapter: HomeAdapter

    /**
     * Delivered on the main thread since the handler updates views; only tag 2 triggers a refresh,
     * other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDUserBeanMsg: KLUserBeanMsg) {
        when (jDUserBeanMsg.tag) {
            2 -> {
                refreshUI()
            }
        }
    }

    fun refreshUI() {
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone")
            // The phone number is the fallback label; a non-null nickname from the cached user
            // replaces it.
            tv_name.text = phone
            val localBean = KLUserConfig.getInstance().userBean
            if (localBean != null) {
                val userBeanNickname = localBean.nickname
                if (userBeanNickname != null) {
                    tv_name.text = userBeanNickname
                }
                val myHead = localBean.headPicture
                if (myHead != null && myHead.isNotEmpty()) {
                    // The radius is 90 dp converted to pixels, and no corner is excluded, so all
                    // four corners are rounded.
                    val cornerTransform = CornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    Glide.with(this).load(myHead).transform(cornerTransform).into(iv_head)
                }
            }

            if (isInternetAvailable()) {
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


    fun setListData(jzHomeBillBean: KLHomeBillBean) {
        tv_income.text = jzHomeBillBean?.totalIncome
        tv_expend.text = jzHomeBillBean?.totalExpend
        contactAdapter.notifyDataSetChanged()
        rv_month_bill.visibility = View.VISIBLE
        ll_month_no_bill.visibility = View.GONE
        if (jzHomeBillBean?.detailList != null) {
            val detailList = jzHomeBillBean.detailList
            if (detailList != null) {
                // With items, only the spinner matching the current mode is finished; an empty
                // page during load-more also marks the end of the data so paging stops.
                if (detailList.size > 0) {
                    if (isRefresh) {
                        refresh.finishRefresh()
                    }
                    if (isLoadMore) {
                        refresh.finishLoadMore()
                    }
                } else {
                    if (isLoadMore) {
                        refresh.finishLoadMore()
                        refresh.setNoMoreData(true)
                    }
                }
            }
        }
    }
}
