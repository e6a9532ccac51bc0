package com.wx.account.koala.ui.home

import android.view.View
import com.bookkeeping.app.module.adapter.KLHomeMonthBillAdapter
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import com.bumptech.glide.Glide
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.isInternetAvailable
import java.math.BigDecimal
import kotlinx.android.synthetic.main.kl_fra_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home page that reacts to login and logout events posted on the main thread.
 */
class KLHomeFragment : BaseFragment()  {
    /**
     * 登录信息回调处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDFromLoginMsg: KLFromLoginMsg) {
        // Only tags -1 and 1 are handled; any other tag changes nothing.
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
                // The field gets a new empty list, and the adapter is handed that list, so both
                // hold the same instance.
                dataList = arrayListOf()
                jDHomeMonthBillAapter!!.setNewData(dataList)
                jDHomeMonthBillAapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE
            }
            1 // 登录成功
            -> {
                ll_no_login_hint.visibility = View.GONE
                if (KLUserConfig.getInstance().userBean != null) {
                    val user: KLUserBean = KLUserConfig.getInstance().userBean
                    tv_name.text = user.phoneNumber
                    // A non-null nickname overrides the phone number shown just above; an empty
                    // nickname still replaces it.
                    user.nickname?.let { tv_name.text = it }
                    user.headPicture?.let {
                        // A null or empty headPicture leaves the current avatar unchanged.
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
                // This local dataList shadows the dataList field, so the saved bill list read here
                // never replaces what the adapter shows.
                val dataList = SharedPreUtils.getInstance().getDataList<KLLocalBillInfo>(
                    "billInfoList"
                )
                if (dataList != null) {
                    if (dataList.size > 0) {
                        val bean = KLAllLocalBillCommitBean()
                        bean.userAccountBooks = java.util.ArrayList<KLAllLocalBillCommitBean.UserAccount>()
                        for (know in dataList) {
                            // The !! on jZHomeBillBean, dailyBillDetailList and userAccountBooks
                            // throws if any saved bill lacks one, ending the whole login handling.
                            know.jZHomeBillBean!!.dailyBillDetailList!!.forEach {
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
                        // When offline, the collected bills are not uploaded and requestData is
                        // not called either; only a toast is shown.
                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.loading)
                            savaLocalBill(bean)
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    } else {
                        // Both paging flags are cleared before requestData, the same way for an
                        // empty list and a missing list.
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
     * Must be set before a logout event arrives, since the -1 branch dereferences it with !!.
     */
    var jDHomeMonthBillAapter: KLHomeMonthBillAdapter? = null


    var dataList: MutableList<KLHomeSection> = java.util.ArrayList<KLHomeSection>()

    var isRefresh = false
    var isLoadMore = false
    var nextMonth = ""

    override fun setLayoutResId(): Int {
        return R.layout.kl_fra_home
    }

}
