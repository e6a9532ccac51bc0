package com.wx.account.koala.ui.home

import android.util.Log
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.koala.glide.GlideApp
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.adapter.KLHomeMonthBillAdapter
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLLocalBillInfo
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.ui.guide.KLGuideViewHelper
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.isInternetAvailable
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus

class KLHomeFragment : BaseFragment() {

    var jDHomeMonthBillAapter: KLHomeMonthBillAdapter? = null

    var chooseMonth = ""
    var lastMonth = ""
    var nextMonth = ""

    var dataList: MutableList<KLHomeSection> = ArrayList()

    var isRefresh = false
    var isLoadMore = false
    override fun initView() {
        EventBus.getDefault().register(this)
        // The guide overlay is shown only on the first launch. The flag is saved before the guide
        // is shown, so closing the app during the guide does not bring it back.
        val boolean_isFirst = SPUtils.getInstance().getBoolean("isFirst", false)
        if (boolean_isFirst == false) {
            SPUtils.getInstance().put("isFirst", true)
            val helpder = KLGuideViewHelper(activity)
            helpder?.addView(R.id.ll_add, 0)
            helpder?.addView(R.id.rv_month_bill, 1)?.listenter()?.dismiss { }
                ?.show()
        }
        val ca = Calendar.getInstance()
        //获取本月
        val monthDate = SimpleDateFormat("yyyy-MM")
        // chooseMonth uses the "yyyy-MM" format, e.g. "2024-03", and is matched as a string
        // against the local bill dates. Splitting on "-" gives the year and month labels.
        chooseMonth = monthDate.format(ca.getTime())
        val chooseMonthArray = chooseMonth.split("-")
        tv_year.setText(chooseMonthArray[0])
        tv_month.setText(chooseMonthArray[1])
        //获取上个月
        val ca1 = Calendar.getInstance()
        // Calendar.add rolls across the year, so going back one month from January gives December
        // of the previous year. nextMonth works the same way in the other direction.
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
        // Every row gets a single full-height delete item that is 67dp wide. The creator runs for
        // each row as it is built, so the analytics event here fires on row creation, not on
        // deletion.
        val mySwipeCreater = SwipeMenuCreator { int1: SwipeMenu, int2: SwipeMenu, int3: Int ->
            MobclickAgent.onEvent(activity, "deleteBill");
            val item1 = SwipeMenuItem(activity)
            item1.鬚蠶矡糴(resources.getColor(R.color.item_pay))
            item1.setText("删除") // 文字。
            item1.貜鬚鷙(resources.getColor(R.color.white))
            item1.鷙蠶龘籲龘矡鼕齇(dp2px(67f))
            item1.爩颱(LinearLayout.LayoutParams.MATCH_PARENT)
            int2.蠶鱅鼕(item1)
        }

        rv_month_bill.setSwipeMenuCreator(mySwipeCreater)
        rv_month_bill.setOnItemMenuClickListener(OnItemMenuClickListener { menuBridge: SwipeMenuBridge, int1: Int ->
            menuBridge.蠶鱅鼕()
            MobclickAgent.onEvent(activity, "deleteBill");
            // int1 is used as an index into dataList, so the adapter's positions must match
            // dataList one to one. A section holds either a daily bill header or a single
            // sub-bill, and this decides which delete path runs.
            val sec = dataList.get(int1)
            if (sec.dailyBillDetail != null) {
                //删除日账单
                val dailyBillDetail = sec.dailyBillDetail
                val dailyId = dailyBillDetail!!.id
                // When logged in, deletion goes through the server request. When logged out, the
                // bill is removed from the locally stored "billInfoList" instead.
                if (ToastUtils2.isLogin()) {
                    deleteDayBill(dailyId)
                } else {
                    var dataList: List<KLLocalBillInfo>? = SharedPreUtils.getInstance().getDataList("billInfoList") //获取本地所有的账单列表
                    if (dataList != null) {
                        var jZHomeBillBean: KLHomeBillBean? = null
                        var totalIncomeAmount: String = ""
                        var totalExpenditureAmount: String = ""


                        var isSuccess = true
                        for (jzLocalBillInfo in dataList) {
                            // Only the first entry whose date equals chooseMonth is edited;
                            // isSuccess turns false after a removal, so later entries for the same
                            // month are left alone.
                            if (chooseMonth == jzLocalBillInfo.date && isSuccess) {

                                jZHomeBillBean = jzLocalBillInfo.jZHomeBillBean!!
                                val dailyBillDetailList = jZHomeBillBean.dailyBillDetailList
                                totalIncomeAmount = jZHomeBillBean.totalIncomeAmount
                                totalExpenditureAmount = jZHomeBillBean.totalExpenditureAmount
                                for (in1 in dailyBillDetailList!!) {
                                    if (in1.id == dailyId && isSuccess) {
                                        val incomeMoney = in1.incomeAmount
                                        val expendMoney = in1.expenditureAmount
                                        //计算总的金额--
                                        totalIncomeAmount = BigDecimal(totalIncomeAmount).subtract(
                                            BigDecimal(incomeMoney)).toString()
                                        jZHomeBillBean.totalIncomeAmount = (totalIncomeAmount)
                                        totalExpenditureAmount = BigDecimal(totalExpenditureAmount).subtract(
                                            BigDecimal(expendMoney)).toString()
                                        jZHomeBillBean.totalExpenditureAmount = (totalExpenditureAmount)

                                        // Removing inside the for-each is safe only because the
                                        // loop breaks right away; continuing to iterate after
                                        // remove would throw ConcurrentModificationException.
                                        dailyBillDetailList.remove(in1)
                                        isSuccess = false
                                        break
                                    }
                                }

                            }
                        }
                        // The whole list is written back even when no entry matched, so the saved
                        // data is unchanged in that case. refreshLocalData is then called with
                        // both flags cleared to redraw the month from storage.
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
                if (ToastUtils2.isLogin()) {
                    deleteBill(billID)
                } else {
                    var dataList: List<KLLocalBillInfo>? = SharedPreUtils.getInstance().getDataList("billInfoList") //获取本地所有的账单列表
                    if (dataList != null) {
                        var jZHomeBillBean: KLHomeBillBean? = null
                        var isSuccess = true
                        for (jzLocalBillInfo in dataList) {
                            if (chooseMonth == jzLocalBillInfo.date && isSuccess) {
                                jZHomeBillBean = jzLocalBillInfo.jZHomeBillBean!!
                                val dailyBillDetailList = jZHomeBillBean.dailyBillDetailList!!
                                loop@ for (in1 in dailyBillDetailList) {
                                    if (in1.id == dailyId && isSuccess) {
                                        var userAccounts = in1.userAccountBooks!!
                                        for (in2 in userAccounts) {
                                            if (in2.id == billID && isSuccess) {
                                                // The sub-bill's amount is taken from the day and
                                                // month income only when its type name is exactly
                                                // "收入"; every other type is treated as expenditure.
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
                                                // The removal is followed at once by a break, for
                                                // the same iteration reason as with daily bills.
                                                userAccounts.remove(in2)
                                                isSuccess = false
                                                break
                                            }
                                        }

                                        // This check runs for the matching day even when no
                                        // sub-bill id matched. A day left with no sub-bills is
                                        // dropped, so no empty day header is shown. The day's
                                        // totals are not subtracted again here, because each
                                        // sub-bill was already taken off both the day and the
                                        // month.
                                        if (userAccounts.size == 0) {//日账单下面的子账单没有了则移除当前日账单
                                            dailyBillDetailList.remove(in1)
                                            break@loop
                                        }

                                    }
                                }
                            }
                        }
                        SharedPreUtils.getInstance().setDataList("billInfoList", dataList) //保存数据
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            }


        })

        // 创建适配器，并且设置到RecyclerView。
        jDHomeMonthBillAapter = KLHomeMonthBillAdapter(dataList)
        rv_month_bill.adapter = (jDHomeMonthBillAapter)

        class_header.鱅爩鼕颱鬚鼕(false)
        // These are static fields of ClassicsFooter, so the texts apply to every footer in the
        // app. Pulling up loads the previous month's data.
        ClassicsFooter.齇籲鱅蠶籲竈鬚颱癵 = "上拉查看上月数据"
        ClassicsFooter.貜矡颱 = "上拉查看上月数据"


        ClassicsFooter.竈鼕鷙蠶爩癵 = "...正在加载..."
        ClassicsFooter.鬚鷙爩爩鱅 = "...正在加载..."

        refresh.簾籲貜鼕癵(100f)
        refresh.齇籲鱅蠶籲竈鬚颱癵(100f)
        refresh.癵鱅籲糴糴鷙蠶(1.5f)
        refresh.鬚鷙爩爩鱅(1.5f)
        refresh.鬚癵鼕蠶(1.0f)
        refresh.竈鼕鷙蠶爩癵(1.0f)

        // Only logged-in users get the hint hidden, their profile shown and data fetched from the
        // server. Without a network connection, a toast is shown and nothing is requested.
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = LinearLayout.GONE
            val phone = MmkvUtil.getString("phone")
            tv_name.text = phone
            if (KLUserConfig.getInstance().userBean == null) {

            } else {
                val user = KLUserConfig.getInstance().userBean
                if (user.nickname == null) {

                } else {
                    tv_name.text = user.nickname
                }
                // The avatar is loaded only when a non-empty picture URL exists; otherwise the
                // layout's default image stays in place.
                if (user.headPicture == null || user.headPicture.length <= 0) {

                } else {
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
            getUserBean()
        }
    }

}
