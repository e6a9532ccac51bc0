package com.wx.account.koala.ui.home

import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.ui.base.BaseFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import u9dd9u9f98.u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4.u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15.u9b1au98b1_2

/**
 * Shows a month's income, expenses and daily bills, and animates the list after a refresh or a
 * load-more.
 */
class KLHomeFragment : BaseFragment() {
    
    var dataList: MutableList<KLHomeSection> = ArrayList()
    var isRefresh = false
    var isLoadMore = false
    var jDHomeMonthBillAapter: u9b1au98b1_2? = null
    
    var lastMonth = ""
    var nextMonth = ""
    
    fun setListData(data: KLHomeBillBean) {
        // The list is cleared first so that repeated calls replace the data rather than append to
        // it.
        dataList.clear()
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()

        // The zero check compares the text form of the amount, so "0.0" and "0.00" both show as
        // "0". Any other form, such as "0", is shown as it is.
        val income = if (data.totalIncomeAmount.toString() == "0.0" || data.totalIncomeAmount.toString() == "0.00") {
            "0"
        } else {
            data.totalIncomeAmount.toString()
        }
        requireView().findViewById<TextView>(R.id.tv_income).text = income
        // The size is chosen from the length of the raw amount text, not the shown text. For
        // example, "12345.6789" (10 chars) gets 19f and "123456.7891" (11 chars) gets 16f.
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

        // A null or empty month becomes "", so lastMonth and nextMonth are never null.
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
        // This throws if the bean has no daily list. An empty list is allowed and leads to the
        // no-bill view.
        val dailyBillDetailList = data.dailyBillDetailList!!
        if(dailyBillDetailList.isNotEmpty()){
            for (dailyBillDetailBean in dailyBillDetailList) {
                // The flat list keeps its order: one header section per day, then that day's
                // entries. Days with null or empty books add only the header.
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
        // An empty result hides the list and shows the no-bill layout in its place.
        if(dataList.size > 0){
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.GONE
        }else{
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }
        // The adapter must be assigned before this is called, or this throws. It reads dataList,
        // which was rebuilt above.
        jDHomeMonthBillAapter!!.notifyDataSetChanged()
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val recyclerViewHeight = requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measuredHeight
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay
            .getMetrics(dm)

        val screenHeight = dm.heightPixels
        // If both isRefresh and isLoadMore are set, both blocks run. The second animation replaces
        // the first on the list.
        if (isRefresh) {
            // These calls use false and 0f and the header and footer are hidden while the list
            // animates. onAnimationEnd undoes each step with true, 100f and VISIBLE.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).竈爩癵籲(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).颱齇蠶爩貜鬚(false)
            requireView().findViewById<ClassicsHeader>(R.id.class_header).visibility = View.GONE
            requireView().findViewById<ClassicsFooter>(R.id.class_footer).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).簾籲貜鼕癵(0f)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).齇籲鱅蠶籲竈鬚颱癵(0f)
            // Slide the list in from above after a refresh
            val animation = TranslateAnimation(0f, 0f, -1000f, 0f)
            animation.duration = 400
            // With fill enabled but fillAfter false, the list goes back to its laid-out place once
            // the slide ends.
            animation.fillAfter = false
            animation.setFillEnabled(true)
            animation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                }

                // This is the only place the earlier state is restored. If the animation never
                // ends, the refresh layout keeps the values set before it started.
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
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(0)
        }
        if (isLoadMore) {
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
    
}
