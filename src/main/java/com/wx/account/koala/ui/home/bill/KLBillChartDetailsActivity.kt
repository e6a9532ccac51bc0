/*
 * Shows spending or income for one bill name as a line chart plus a paged, sortable list of
 * matching bills, for a week, month or year picked from a horizontal period strip. initView asks
 * the server for the available periods, selects the current one and turns it into startDate and
 * endDate; requestData then loads the chart and chains into requestBillList for the first page of
 * bills. Tab clicks, period clicks, pull-to-refresh, load-more, the sort buttons and returning
 * from a bill's detail screen all reset or advance the shared paging fields and re-enter that
 * chain. The selection fields (statisticsMode, year, week, monthly) and the date range must be set
 * before requestData runs, because both requests read them. Tapping or long-pressing a chart point
 * opens a popup placed above that point; for non-zero points it first fetches the top three bills
 * of that point's own date range.
 */
package com.wx.account.koala.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.adapter.JDBillTimeAdapter
import com.wx.account.koala.adapter.JDChartMarkerAdapter
import com.wx.account.koala.adapter.JZBillChartDetailsAdapter
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLBillChartBean
import com.wx.account.koala.bean.KLBillTimeBean
import com.wx.account.koala.bean.KLSingleBillBean
import com.wx.account.koala.ext.isTokenExpired
import com.wx.account.koala.ext.showToast
import com.wx.account.koala.ext.toLogin
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable

import kotlinx.android.synthetic.main.activity_bill_chart_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Every coroutine here is launched on Dispatchers.Main, so all of these fields are read and
 * written on the main thread.
 */
class KLBillChartDetailsActivity : BaseActivity() {
    /**
     * Read from the intent and sent with every request, each time dereferenced with !!, so a
     * missing extra throws wherever it is read.
     */
    var billName:String? = null
    /**
     * Year of the selected period, taken from the chosen entry; weekToDate, monthToDate,
     * yearToDate and requestData all need it non-null.
     */
    var year:Int? = null
    var billTimeAdapter:JDBillTimeAdapter? = null
    var billChartDetailsAdapter:JZBillChartDetailsAdapter? = null
    /**
     * Each job field holds only the most recent launch of its request, and onDestroy cancels
     * those.
     */
    var chartJob: Job? =null
    var billTimeJob: Job? =null
    var billListJob: Job? =null
    var popupJob: Job? =null
    /**
     * Period lists from getBillTime. They stay null until that response arrives, and while a list
     * is null its tab handler skips selection and loading.
     */
    var weekList: List<KLBillTimeBean.InfoBean>? = null
    var monthList: List<KLBillTimeBean.InfoBean>? = null
    var yearList: List<KLBillTimeBean.InfoBean>? = null
    /**
     * Points of the current chart, in the same order as the Entry x values built by setChart, so a
     * highlighted point's integer x is an index into this list.
     */
    var statisticsDataList:List<KLBillChartBean.StatisticsDataList>? = null
    var typeStatisticsList:List<KLBillChartBean.TypeStatisticsList>? = null
    /**
     * Index of the selected week and of the selected month; requestData sends week only in mode 1
     * and monthly only in mode 2.
     */
    var week: Int? = null
    var monthly: Int? = null
    /**
     * 1 selects the income labels and any other value the expense labels. initView overwrites this
     * default from the intent, falling back to 1.
     */
    var billType = 2
    /**
     * 1 is week, 2 is month, 3 is year. It picks which period list feeds the strip and which date
     * converter runs.
     */
    var statisticsMode = 1
    /**
     * All pages loaded so far for the current range and sort; list item clicks index into it by
     * adapter position.
     */
    var billDetailsList:MutableList<KLSingleBillBean> = ArrayList()
    /**
     * Either "bill_amount" or "bill_date", switched by the two rank buttons and sent as the list's
     * sort key.
     */
    var sortField = "bill_amount"
    /**
     * Total amount string from the last successful chart response. While it is empty,
     * pull-to-refresh, load-more and the sort buttons do nothing, because they only reload the
     * list after a chart has been loaded.
     */
    var currentAmount = ""
    /**
     * pageNum starts at 1 and only load-more increments it; every other reload resets it to 1.
     */
    var pageNum = 1
    var pageSize = 20
    /**
     * yyyy-MM-dd bounds of the selected period, written by the date converters and read by
     * requestBillList.
     */
    var startDate = ""
    var endDate = ""
    /**
     * When true, the next list response replaces the list instead of appending to it.
     */
    var isRefresh = true
    var isLoadMore = false
    /**
     * At most one popup is kept; showChartPopup dismisses and replaces it on every call.
     */
    var popupWindow: PopupWindow? = null
    /**
     * True when the current popup came from a long press, so lifting the finger closes it; tap
     * popups instead close themselves after two seconds.
     */
    var isLongPressPopup = false
    var chartMarkerAdapter:JDChartMarkerAdapter? = null
    override fun setLayoutId(): Int = R.layout.activity_bill_chart_details

    /**
     * dp转像素
     */
    fun Float.dp2px():Int{
        return (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Reads the intent extras and sets up the period strip and the bill list. It then starts the
     * period request, whose success path selects a period and triggers the first chart and list
     * load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,rl_title)
        MobclickAgent.onEvent(this,"billDetail")
        billName = intent.getStringExtra("billName")
        year = intent.getIntExtra("year",2021)
        billType = intent.getIntExtra("billType",1)
        statisticsMode = intent.getIntExtra("statisticsMode",1)
        tv_title.text = billName
        if (billType == 1){
            tv_hint.text = "收入排行榜"
        }else{
            tv_hint.text = "支出排行榜"
        }
        var linearLayoutManager = LinearLayoutManager(this)
        //设置布局的显示方式,这里设置为横向显示
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_time.layoutManager = linearLayoutManager
        billTimeAdapter = JDBillTimeAdapter()
        rv_time.adapter = billTimeAdapter

        var linearLayoutManager2 = LinearLayoutManager(this)
        //设置布局的显示方式,这里设置为纵向显示
        linearLayoutManager2.orientation = RecyclerView.VERTICAL
        rv_bill_detail.layoutManager = linearLayoutManager2
        val headView = LayoutInflater.from(this).inflate(R.layout.head_bill_details, null)
        billChartDetailsAdapter = JZBillChartDetailsAdapter(billType)
        rv_bill_detail.adapter = billChartDetailsAdapter
        billChartDetailsAdapter!!.竈鼕鷙蠶爩癵(headView)

        class_heaer.鱅爩鼕颱鬚鼕(false)
        chartMarkerAdapter = JDChartMarkerAdapter()

        // With no connection nothing is requested, so the period lists stay null and later tab
        // taps load nothing either.
        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading)
            // 获取图表筛选列表
            val jsonObject = HashMap<String, Any?>()
            jsonObject["billName"] = billName!!
            // The progress dialog is closed as soon as this response arrives. requestData opens
            // none of its own, so the chart and list requests that follow run without it.
            billTimeJob=CoroutineScope(Dispatchers.Main).launch {
                try {

                    val klApiService = KLRetrofitClient(NEW_URL).service
                    val resultBean = klApiService.getBillTime(jsonObject)
                    dismissProgressDialog()

                    // Only code 200 counts as success. Any other code either sends the user to
                    // login, when isTokenExpired accepts it, or shows the server message.
                    if (resultBean.code == 200) {
                        // 获取图表数据
                        val billTimeBean = resultBean.data as KLBillTimeBean
                        monthList = billTimeBean.monthList
                        weekList = billTimeBean.weekList
                        yearList = billTimeBean.yearList

                        // Each mode highlights its own tab, fills the strip from its list and
                        // preselects the first entry. It then moves the selection to the entry
                        // named "本周", "本月" or "今年" when one exists.
                        if (statisticsMode == 1){
                            tv_week.textColorResource = R.color.white
                            tv_week.backgroundResource = R.drawable.tv_title_white_bg
                            tv_month.textColorResource = R.color.purple
                            tv_month.backgroundResource = R.color.white
                            tv_year.textColorResource = R.color.purple
                            tv_year.backgroundResource = R.color.white
                            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(weekList)
                                // This is the selection used when no entry carries the "本周" name;
                                // an empty list throws here and lands in the catch below.
                                var weekBean: KLBillTimeBean.InfoBean = weekList!![0]
                                week = weekBean.index
                                for ((i,weekItem) in weekList!!.withIndex()){
                                    if(weekItem.indexName.equals("本周")){
                                        billTimeAdapter!!.setSelectedPosition(i)
                                        weekBean = weekList!![i]
                                        week = weekBean.index
                                        // Scrolls so the selected item sits two places from the
                                        // start of the strip; with five or fewer entries no scroll
                                        // happens.
                                        if (weekList!!.size > 5){
                                            rv_time.scrollToPosition(i - 2)
                                        }
                                        break
                                    }
                                }
                                // year must be assigned before both weekToDate calls, since each
                                // reads it; the start call fills startDate and the end call fills
                                // endDate.
                                year = weekBean.year
                                weekToDate(true,weekBean.index!!)
                                weekToDate(false,weekBean.index!!)

                        }else if (statisticsMode == 2){
                            tv_week.textColorResource = R.color.purple
                            tv_week.backgroundResource = R.color.white
                            tv_month.textColorResource = R.color.white
                            tv_month.backgroundResource = R.drawable.tv_title_white_bg
                            tv_year.textColorResource = R.color.purple
                            tv_year.backgroundResource = R.color.white
                            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(monthList)
                                // Month and year come from the same entry, so selecting a month
                                // can also change the year used for the date range.
                                monthly = monthList!![0].index
                                year = monthList!![0].year
                                for ((i,month) in monthList!!.withIndex()){
                                    if(month.indexName.equals("本月")){
                                        billTimeAdapter!!.setSelectedPosition(i)
                                        monthly = monthList!![i].index
                                        year = monthList!![i].year
                                        if (monthList!!.size >0 ){
                                            rv_time.scrollToPosition(i - 2)
                                        }
                                        break
                                    }
                                }
                                monthToDate(true,monthly!!)
                                monthToDate(false,monthly!!)

                        }else if (statisticsMode == 3){
                            tv_week.textColorResource = R.color.purple
                            tv_week.backgroundResource = R.color.white
                            tv_month.textColorResource = R.color.purple
                            tv_month.backgroundResource = R.color.white
                            tv_year.textColorResource = R.color.white
                            tv_year.backgroundResource = R.drawable.tv_title_white_bg

                            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(yearList)
                                // In the year list, an entry's index is itself the year number.
                                year = yearList!![0].index
                                for ((i,yearItem) in yearList!!.withIndex()){
                                    if(yearItem.indexName.equals("今年")){
                                        billTimeAdapter!!.setSelectedPosition(i)
                                        year = yearList!![i].index
                                        if (yearList!!.size > 5){
                                            rv_time.scrollToPosition(i - 2)
                                        }
                                        break
                                    }
                                }
                            yearToDate(true)
                            yearToDate(false)
                        }

                        // Resets paging so that the list request chained from requestData replaces
                        // any old rows with page 1.
                        billTimeAdapter!!.notifyDataSetChanged()
                        isRefresh = true
                        isLoadMore = false
                        pageNum = 1
                        requestData()

                    } else {
                        if (isTokenExpired(resultBean.code, resultBean.message)){
                            toLogin()
                        }else showToast(resultBean.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    showToast(e.toString())

                }
            }
        } else {
            dismissProgressDialog()
            showToast("网络连接失败")
        }

    }

    /**
     * Wires every listener. The chart, period and tab handlers all end by re-running requestData
     * or requestBillList with reset paging.
     */
    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        line_chart.setOnChartGestureListener(object: OnChartGestureListener {
            // Fires when any chart gesture ends, so a long-press popup closes once the finger
            // lifts, while a tap popup is left to its own timer.
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                if (popupWindow != null){
                    if (popupWindow!!.isShowing && isLongPressPopup){
                        popupWindow!!.dismiss()
                    }
                }
            }
            // A long press shows the popup for the point under the finger and keeps it open until
            // the gesture ends.
            override fun onChartLongPressed(me: MotionEvent?) {
                // 获取当前长按坐标点
                val h: Highlight = line_chart.鼕爩簾(me!!.x, me.y)
                // The Float is turned into text and cut at the dot, so "3.0" becomes index 3 into
                // statisticsDataList, matching the x values setChart assigned.
                val xList = h.鷙龘().toString().split(".")
                // 获取点中的点
                val x = h.鬚颱().toString().split(".")[0].toInt()
                val y = h.鬚蠶矡糴().toString().split(".")[0].toInt()
                // A point with a zero amount gets the empty-state popup and no server request.
                val haveAmount = statisticsDataList!![xList[0].toInt()].statisticsAmount.toDouble() > 0
                // Pads a single decimal digit to two, so "12.5" becomes "12.50", while "12.25" and
                // "12" stay as they are.
                var valStr = BigDecimal(h.鼕蠶鱅爩鬚蠶鬚().toString()).toString()
                if (valStr.contains(".")) {
                    if (valStr.split(".")[1].length <= 1){
                        valStr += "0"//0.0
                    }
                }
                // Set before showing, so that onChartGestureEnd will dismiss this popup.
                isLongPressPopup = true
                showChartPopup(xList[0].toInt(),haveAmount,x,y,valStr,true)

            }

            override fun onChartDoubleTapped(me: MotionEvent?) {

            }
            override fun onChartSingleTapped(me: MotionEvent?) = Unit
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) = Unit

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) = Unit
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) = Unit
            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) = Unit
        })
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {
            }
            // Same lookup as the long-press path, but the popup closes itself after two seconds
            // instead of on gesture end.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // 获取点中的点
                val x = h!!.鬚颱().toString().split(".")[0].toInt()
                val y = h.鬚蠶矡糴().toString().split(".")[0].toInt()
                val xList = h.鷙龘().toString().split(".")
                val haveAmount = statisticsDataList!![xList[0].toInt()].statisticsAmount.toDouble() > 0
                var valStr = BigDecimal(h.鼕蠶鱅爩鬚蠶鬚().toString()).toString()
                if (valStr.contains(".")) {
                    if (valStr.split(".")[1].length <= 1){
                        valStr += "0"//0.0
                    }

                }
                isLongPressPopup = false
                showChartPopup(xList[0].toInt(),haveAmount,x,y,valStr,false)
            }
        })

        // Opens the bill's detail screen with its fields. The date is re-parsed from the
        // "yyyy年MM月dd日" form into "yyyy-MM-dd", so billDate must match the first pattern or parse
        // throws.
        billChartDetailsAdapter!!.setOnItemClickListener { _, _, position ->
            val billDetailsBean = billDetailsList[position]
            val intent = Intent(this,KLBillDetailsActivity::class.java)
            intent.putExtra("billId",billDetailsBean.id)
            intent.putExtra("billTypeName",billDetailsBean.billTypeName)
            intent.putExtra("billName",billDetailsBean.billName)
            intent.putExtra("billAmount",billDetailsBean.billAmount.toString())
            intent.putExtra("billDate",SimpleDateFormat("yyyy年MM月dd日").let { fm->
                SimpleDateFormat("yyyy-MM-dd").format(fm.parse(billDetailsBean.billDate))
            })
            intent.putExtra("remarks",billDetailsBean.remarks)
            // Request code 100 is the value onActivityResult checks to reload the chart and list
            // on return.
            startActivityForResult(intent,100)
        }

        // Pull-to-refresh reloads only the list, not the chart, for the existing range and sort.
        // It does so only after a chart response has set currentAmount.
        refresh.setOnRefreshListener {
            isRefresh = true
            isLoadMore = false
            pageNum = 1
            if (currentAmount.length>0){
                requestBillList(BigDecimal(currentAmount))
            }

        }
        // Load-more advances pageNum and clears isRefresh, so requestBillList appends the next
        // page to billDetailsList.
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isLoadMore = true
            pageNum += 1
            if (currentAmount.length>0){
                requestBillList(BigDecimal(currentAmount))
            }

        }
        // Selecting another period recomputes year, the period index and the date range for the
        // active mode, then reloads the chart and list from page 1.
        billTimeAdapter!!.setOnItemClickListener { _, _, position ->
            billTimeAdapter!!.setSelectedPosition(position)
            when(statisticsMode){
                1 -> {
                    week = weekList!![position].index
                    year = weekList!![position].year
                    // year is set from the entry first because weekToDate reads it.
                    weekToDate(true,weekList!![position].index!!)
                    weekToDate(false,weekList!![position].index!!)

                }
                2 -> {
                    val monthBean = monthList!![position]
                    monthly = monthBean.index
                    year = monthBean.year
                    monthToDate(true,monthly!!)
                    monthToDate(false,monthly!!)

                }
                3 -> {
                    year = yearList!![position].index!!
                    yearToDate(true)
                    yearToDate(false)

                }
            }

            billTimeAdapter!!.notifyDataSetChanged()

            isRefresh = true
            isLoadMore = false
            pageNum = 1
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                showToast("网络连接失败")
            }

        }

        // Switching to the week tab repeats initView's week selection. If the week list has not
        // arrived yet, only the tab styling and statisticsMode change and nothing is requested.
        tv_week.setOnClickListener {
            rv_time.removeAllViews()
            MobclickAgent.onEvent(this,"week")
            tv_week.textColorResource = R.color.white
            tv_week.backgroundResource = R.drawable.tv_title_white_bg
            tv_month.textColorResource = R.color.purple
            tv_month.backgroundResource = R.color.white
            tv_year.textColorResource = R.color.purple
            tv_year.backgroundResource = R.color.white
            // statisticsMode must change before requestData runs, since it decides which period
            // field is sent.
            statisticsMode = 1
            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(weekList)
            if (weekList != null){
                var weekBean: KLBillTimeBean.InfoBean = weekList!![0]
                week = weekBean.index
                for ((i,weekItem) in weekList!!.withIndex()){
                    if(weekItem.indexName.equals("本周")){
                        billTimeAdapter!!.setSelectedPosition(i)
                        weekBean = weekList!![i]
                        week = weekBean.index
                        if (weekList!!.size > 5){
                            rv_time.scrollToPosition(i - 2)
                        }
                        break
                    }
                }
                year = weekBean.year
                weekToDate(true,weekBean.index!!)
                weekToDate(false,weekBean.index!!)
                billTimeAdapter!!.notifyDataSetChanged()

                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }
        }
        // Same sequence as the week tab, using monthList and monthToDate.
        tv_month.setOnClickListener {
            rv_time.removeAllViews()
            MobclickAgent.onEvent(this,"month")
            tv_week.textColorResource = R.color.purple
            tv_week.backgroundResource = R.color.white
            tv_month.textColorResource = R.color.white
            tv_month.backgroundResource = R.drawable.tv_title_white_bg
            tv_year.textColorResource = R.color.purple
            tv_year.backgroundResource = R.color.white
            statisticsMode = 2
            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(monthList)
            if (monthList != null) {
                monthly = monthList!![0].index
                year = monthList!![0].year
                for ((i, month) in monthList!!.withIndex()) {
                    if (month.indexName.equals("本月")) {
                        billTimeAdapter!!.setSelectedPosition(i)
                        monthly = monthList!![i].index
                        year = monthList!![i].year
                        if (monthList!!.size > 0) {
                            rv_time.scrollToPosition(i - 2)
                        }
                        break
                    }
                }
                monthToDate(true, monthly!!)
                monthToDate(false, monthly!!)
                billTimeAdapter!!.notifyDataSetChanged()

                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }

        }
        // Same sequence as the week tab, using yearList, whose entry index is the year itself.
        tv_year.setOnClickListener {
            rv_time.removeAllViews()
            MobclickAgent.onEvent(this,"year")//点击量埋点
            tv_week.textColorResource = R.color.purple
            tv_week.backgroundResource = R.color.white
            tv_month.textColorResource = R.color.purple
            tv_month.backgroundResource = R.color.white
            tv_year.textColorResource = R.color.white
            tv_year.backgroundResource = R.drawable.tv_title_white_bg
            statisticsMode = 3
            billTimeAdapter!!.癵鱅籲糴糴鷙蠶(yearList)
            if (yearList != null) {
                year = yearList!![0].index
                for ((i, yearItem) in yearList!!.withIndex()) {
                    if (yearItem.indexName.equals("今年")) {
                        billTimeAdapter!!.setSelectedPosition(i)
                        year = yearList!![i].index
                        if (yearList!!.size > 5) {
                            rv_time.scrollToPosition(i - 2)
                        }
                        break
                    }
                }
                yearToDate(true)
                yearToDate(false)
                billTimeAdapter!!.notifyDataSetChanged()

                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }

        }
        // Changing the sort reloads only the list, from page 1, and only once a chart has been
        // loaded. Later refreshes and load-more calls also use the new sortField.
        tv_money_rank.setOnClickListener {
            sortField = "bill_amount"
            tv_money_rank.setBackgroundResource(R.drawable.shape_button_white_corner13)
            tv_time_rank.setBackgroundResource(R.drawable.shape_button_gray_corner13)
            if (currentAmount.length>0){
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                } else {
                    showToast("网络连接失败")
                }
            }
        }
        tv_time_rank.setOnClickListener {
            sortField = "bill_date"
            tv_time_rank.setBackgroundResource(R.drawable.shape_button_white_corner13)
            tv_money_rank.setBackgroundResource(R.drawable.shape_button_gray_corner13)
            if (currentAmount.length>0){
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                } else {
                    showToast("网络连接失败")
                }
            }

        }
    }

    /***
     * 日期转年月日
     */
    fun weekToDate(isStart: Boolean,currentWeek:Int){
        // Monday is set as the first day of the week so that WEEK_OF_YEAR counts Monday-based
        // weeks; the minimal number of days in the first week still comes from the default locale.
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        // Both branches pin the calendar to the Monday of the given week in year, and the end
        // branch then adds six days to reach Sunday. add carries over into the next month and
        // year, so a Monday on the 29th of a 31-day month ends on the 4th of the next month.
        if (isStart){
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY)
            calendar.set(Calendar.YEAR, year!!)
            // 第几周
            calendar.set(Calendar.WEEK_OF_YEAR, currentWeek)
            startDate = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
        }else{
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY)
            calendar.set(Calendar.YEAR, year!!)
            // 第几周
            calendar.set(Calendar.WEEK_OF_YEAR, currentWeek)
            calendar.add(Calendar.DAY_OF_WEEK, 6)
            endDate = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
        }
    }

    /**
     * Calendar months are zero-based, so currentMonth 2 is set as MONTH 1. The start is day 1; the
     * end is that month's actual last day, 28 or 29 for month 2 depending on the year.
     */
    fun monthToDate(isStart: Boolean,currentMonth:Int){

        if (isStart){
            val instance = Calendar.getInstance()
            instance.set(Calendar.YEAR, year!!)
            instance.set(Calendar.MONTH, currentMonth - 1)
            //起始日期设置
            instance[Calendar.DATE] = instance.getMinimum(Calendar.DATE);
            startDate = SimpleDateFormat("yyyy-MM-dd").format(instance.getTime())
        }else{
            val instance = Calendar.getInstance()
            instance.set(Calendar.YEAR, year!!)
            // 先置为1号，避免当天日期超出目标月天数时进位到下个月
            instance.set(Calendar.DATE, 1)
            instance.set(Calendar.MONTH, currentMonth - 1)
            //结束日期设置
            instance[Calendar.DATE] = instance.getActualMaximum(Calendar.DATE);
            endDate = SimpleDateFormat("yyyy-MM-dd").format(instance.getTime())
        }
    }
    /**
     * clear() resets every field, so setting only YEAR gives midnight on January 1 of that year.
     */
    fun yearToDate(isStart: Boolean){
        if (isStart){
            val instance = Calendar.getInstance()
            instance.clear()
            instance.set(Calendar.YEAR, year!!)
            startDate = SimpleDateFormat("yyyy-MM-dd").format(instance.getTime())
        }else{
            val instance = Calendar.getInstance()
            instance.clear()
            instance.set(Calendar.YEAR, year!!)
            // roll changes DAY_OF_YEAR without touching YEAR, so moving back one day from January
            // 1 wraps to December 31 of the same year rather than the year before.
            instance.roll(Calendar.DAY_OF_YEAR, -1)
            endDate = SimpleDateFormat("yyyy-MM-dd").format(instance.getTime())
        }
    }

    /**
     * Reloads after any return with request code 100, whatever the result code, starting again at
     * page 1 and without a progress dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100){
            isRefresh = true
            isLoadMore = false
            pageNum = 1
            requestData()//重新加载数据
        }
    }

    /**
     * The coroutines run in standalone scopes not tied to this activity, so only these cancels
     * stop them. The popup is closed so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        chartJob?.cancel()
        billTimeJob?.cancel()
        billListJob?.cancel()
        popupJob?.cancel()
        popupWindow?.dismiss()
    }

    /**
     * Builds one Entry per data item, with x equal to its list index, and colors points with a
     * positive amount red and the others gray. It then draws a dashed average line and a solid
     * maximum line on the left axis.
     */
    fun setChart(averageAmount:String,statisticsDataList:List<KLBillChartBean.StatisticsDataList>){
        val yVals = ArrayList<Entry>()
        val colors = ArrayList<Int>()
        val xVals = ArrayList<String>()
        val xBars = ArrayList<String>()
        // Holds the largest amount as its original string, so the max line label shows it
        // unchanged: amounts "0", "12.5" and "8" give "12.5", and all-zero data keeps "0".
        var maxValue = "0"
        statisticsDataList.forEachIndexed { index, dataBean ->
            // 拼接数据
            val y = dataBean.statisticsAmount.toFloat()
            yVals.add(Entry(index.toFloat(), y))
            xVals.add(dataBean.index.toString())
            if (dataBean.statisticsAmount.toFloat() > 0){
                colors.add(resources.getColor(R.color.red1))
            }else{
                colors.add(Color.parseColor("#888888"))
            }
            if (maxValue.toFloat() < dataBean.statisticsAmount.toFloat()) {
                maxValue = dataBean.statisticsAmount
            }
            xBars.add("")
        }

        val set1 = LineDataSet(yVals,"")
        set1.籲癵矡鱅颱鱅糴(false)
        set1.鼕籲簾竈齇蠶鱅竈鱅(2.5f)
        set1.癵竈龘籲(colors)//设置点颜色
        set1.龘蠶蠶龘癵矡癵貜竈(Color.parseColor("#888888"))//高亮
        set1.簾簾糴鬚癵龘(true)
        set1.setFillDrawable(resources.getDrawable(R.drawable.ich_dkbg1))
        set1.鷙鬚蠶(0)

        val data = LineData(set1)
        line_chart.data = data
        data.龘鷙(false)
        //x ,y axis
        line_chart.xAxis.apply {
            setPosition(XAxis.XAxisPosition.BOTTOM)
            簾籲貜鼕癵(0f)
            鷙龘(Color.parseColor("#888888"))
            鬚颱(10f)
            鱅簾颱齇爩齇鷙竈(false)
        }
        line_chart.axisLeft.apply {

            簾籲貜鼕癵(0f)
            鱅簾颱齇爩齇鷙竈(false)
            // Every label is an empty string, so the left axis shows no numbers while still
            // drawing its limit lines.
            setValueFormatter(IndexAxisValueFormatter(xBars))
            竈鼕鷙蠶爩癵(Color.parseColor("#ffffff"))
        }
        //legend
        line_chart.legend.apply {
            龘鱅籲糴貜鱅(false)
        }
        // axis
        line_chart.axisRight.apply {
            龘鱅籲糴貜鱅(false)
        }
        // Limit lines are cleared first because setChart runs on every chart response, and the
        // axis would otherwise keep the old lines.
        line_chart.axisLeft.apply {
            龘鱅籲糴貜鱅(true)
            鬚鷙爩爩鱅()
            removeAllLimitLines()
        }
        // BigDecimal throws on a non-numeric averageAmount; since setChart is called inside
        // requestData's try, that surfaces as a toast.
        val averageLimitLine = LimitLine(BigDecimal(averageAmount).toFloat(),"")
        averageLimitLine.簾齇癵(0.5f)
        averageLimitLine.enableDashedLine(20f,10f,0f)//虚线样式
        averageLimitLine.龘鷙(Color.parseColor("#cccccc"))
        averageLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP)
        line_chart.axisLeft.addLimitLine(averageLimitLine)

        val maxLimitLine = LimitLine(BigDecimal(maxValue).toFloat(),"")
        maxLimitLine.簾齇癵(0.5f)
        maxLimitLine.setLabel(maxValue.toString())
        maxLimitLine.龘鷙(Color.parseColor("#cccccc"))
        maxLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP)
        maxLimitLine.鬚颱(7f)
        maxLimitLine.鷙龘(Color.parseColor("#888888"))
        line_chart.axisLeft.addLimitLine(maxLimitLine)
        line_chart.description.龘鱅籲糴貜鱅(false)
        // Labels are looked up by the Entry x value, which is the list index set above, so each
        // point shows its data item's index field.
        line_chart.xAxis.setValueFormatter(IndexAxisValueFormatter(xVals))
        line_chart.setScaleEnabled(false)//不可缩放
        line_chart.setNoDataText("暂无数据")
        line_chart.invalidate()
        line_chart.竈爩(1000)

    }

    /**
     * Sends year, statisticsMode, billType, billName and, in week or month mode, the period index.
     * On success it updates the totals, redraws the chart and chains into requestBillList with the
     * total amount.
     */
    private fun requestData(){
        // 获取图表数据
        val jsonObject = HashMap<String, Any?>()
        jsonObject["year"] = year!!
        when(statisticsMode){
            1->{
                jsonObject["week"] = week!!
            }
            2->{
                jsonObject["monthly"] = monthly!!
            }
        }
        jsonObject["statisticsMode"] = statisticsMode
        jsonObject["billType"] = billType
        jsonObject["billName"] = billName!!

        chartJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val klApiService = KLRetrofitClient(NEW_URL).service
                val resultBean = klApiService.getBillChart(jsonObject)
                if (resultBean.code == 200) {

                    val billChartBean = resultBean.data as KLBillChartBean
                    // Stored as currentAmount so that refresh, load-more and the sort buttons can
                    // reuse it without another chart request.
                    currentAmount = billChartBean.totalAmount!!
                    if (billType == 1){

                        tv_amount.text = "总收入：${billChartBean.totalAmount}"
                    }else{
                        tv_amount.text = "总支出：${billChartBean.totalAmount}"
                    }
                    tv_mean.text ="平均值：${billChartBean.averageAmount}"

                    statisticsDataList = billChartBean.statisticsDataList
                    setChart(billChartBean.averageAmount!!, statisticsDataList!!)

                    // The list is requested only after the chart succeeds, and requestBillList is
                    // the call that closes the progress dialog on this path.
                    requestBillList(BigDecimal(billChartBean.totalAmount))
                } else {
                    // The failure paths close the progress dialog here because requestBillList
                    // will not run.
                    if (isTokenExpired(resultBean.code, resultBean.message)){
                        toLogin()
                        dismissProgressDialog()
                    }else {
                        dismissProgressDialog()
                        showToast(resultBean.message)
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**
     * i indexes statisticsDataList, x and y are offsets from the chart's screen position, and
     * countAmount is the text shown for the point. isLongPress decides whether the popup closes
     * itself after two seconds.
     */
    fun showChartPopup(i: Int,haveAmount: Boolean,x:Int,y:Int,countAmount:String,isLongPress:Boolean) {
        MobclickAgent.onEvent(this,"chartHint")//点击量埋点
        val view: View = LayoutInflater.from(this).inflate(R.layout.item_popup_bill_chart, null)
        if (popupWindow != null &&popupWindow!!.isShowing){
            popupWindow!!.dismiss()
        }
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false)
        popupWindow!!.isOutsideTouchable = true
        val statisticsData = statisticsDataList!![i]
        val ll_no_amount = view.findViewById<LinearLayout>(R.id.ll_no_amount)
        val ll_have_amount = view.findViewById<LinearLayout>(R.id.ll_have_amount)
        val rv_chart_marker = view.findViewById<RecyclerView>(R.id.rv_chart_marker)
        val iv_bottom = view.findViewById<ImageView>(R.id.iv_bottom)
        val tv_today_total_money = view.findViewById<TextView>(R.id.tv_today_total_money)
        if (haveAmount){
            ll_no_amount.visibility = View.GONE
            ll_have_amount.visibility = View.VISIBLE

            val linearLayoutManager2 = LinearLayoutManager(this)
            //设置布局的显示方式,这里设置为纵向显示
            linearLayoutManager2.orientation = RecyclerView.VERTICAL
            rv_chart_marker.layoutManager = linearLayoutManager2

            rv_chart_marker.adapter = chartMarkerAdapter!!
            // Asks for the first page of three bills in this point's own date range, sorted by
            // amount, regardless of the list's current sortField.
            val jsonObject = HashMap<String, Any?>()
            jsonObject["pageNum"] = 1
            jsonObject["pageSize"] = 3
            jsonObject["billType"] = billType
            jsonObject["startDate"] = statisticsData.indexStartDate!!
            jsonObject["endDate"] = statisticsData.indexEndDate!!
            jsonObject["sortField"] = "bill_amount"
            jsonObject["billName"] = billName!!


            // Without a connection the popup is created but never shown.
            if (isInternetAvailable()) {
                popupJob = CoroutineScope(Dispatchers.Main).launch {
                    try {

                        val klApiService = KLRetrofitClient(NEW_URL).service
                        val resultBean = klApiService.getBillDetails(jsonObject)
                        if (resultBean.code == 200) {
                            // The popup is positioned and shown only after the bills arrive; a
                            // non-200 code or an exception shows a toast and leaves it hidden.
                            chartMarkerAdapter!!.癵鱅籲糴糴鷙蠶(resultBean.data as List<KLSingleBillBean>)
                            tv_today_total_money.text = countAmount
                            // 在点中的点上方显示弹窗
                            val dm = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(dm)
                            val screenWidth = dm.widthPixels
                            val location = IntArray(2)
                            line_chart.getLocationOnScreen(location)
                            // measure(0, 0) measures the content with no size limit, giving its
                            // wrap-content size before it is on screen.
                            popupWindow!!.contentView.measure(0,0)
                            val popMeasuredHeight = popupWindow!!.contentView.measuredHeight
                            val popupMeasuredWidth = popupWindow!!.contentView.measuredWidth
                            val dp2px = 21f.dp2px()
                            val params = iv_bottom.layoutParams as LinearLayout.LayoutParams
                            // In all three placements the popup's bottom sits at the point (top =
                            // chart top + y - popup height). Near the right edge, with screenWidth
                            // 1080, x 900, width 400 and 21dp converting to 63px, the arrow margin
                            // is 400 - (1080 - 900 - 63) = 283 and the popup's left is chart left
                            // + 890.
                            if (popupMeasuredWidth + x > screenWidth){
                                val margin = popupMeasuredWidth - (screenWidth - x - dp2px)
                                params.setMargins(margin,0,0,0)
                                iv_bottom.layoutParams = params
                                popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10, location[1] + y-popMeasuredHeight)
                            }else {
                                // Otherwise the margin is x plus 21dp. With x 50 and width 400,
                                // the margin of 113 is under half the width (200), so the arrow
                                // sits at 113 and the popup starts at chart left + 50 - 10 - 113.
                                // With x 500 the popup is centred, the arrow at 200 and the left
                                // edge at chart left + 290.
                                val margin = x + dp2px
                                val halfPopMeasuredWidth = popupMeasuredWidth / 2
                                if (margin - halfPopMeasuredWidth < 0){
                                    params.setMargins(margin,0,0,0)
                                    iv_bottom.layoutParams = params
                                    popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10 - margin, location[1] + y-popMeasuredHeight)
                                }else{
                                    params.setMargins(halfPopMeasuredWidth, 0, 0, 0)
                                    iv_bottom.layoutParams = params
                                    popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10 - halfPopMeasuredWidth, location[1] + y-popMeasuredHeight)
                                }
                            }
                            if (!isLongPress){
                                view.postDelayed({
                                    // 只关闭本次计时对应的弹窗
                                    if (popupWindow != null && popupWindow!!.isShowing && popupWindow!!.contentView == view){
                                        popupWindow!!.dismiss()
                                    }
                                },2000)
                            }
                        } else {
                            showToast(resultBean.message)
                        }
                    } catch (e: Exception) {
                        showToast(e.toString())
                    }
                }
            } else {
                showToast("网络连接失败")
            }
        }else{
            // Zero-amount points show the empty layout at once, with no request, using the same
            // placement rules as above.
            ll_no_amount.visibility = View.VISIBLE
            ll_have_amount.visibility = View.GONE
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels
            val location = IntArray(2)
            line_chart.getLocationOnScreen(location)
            val yTop = location[1]
            popupWindow!!.contentView.measure(0,0)
            val popMeasuredHeight = popupWindow!!.contentView.measuredHeight
            val popupMeasuredWidth = popupWindow!!.contentView.measuredWidth//获取弹出窗的宽
            val dp2px = 21f.dp2px()

            if (popupMeasuredWidth + x > screenWidth){
                //比右边大
                val margin = popupMeasuredWidth - (screenWidth - x - dp2px)
                val params = iv_bottom.layoutParams as LinearLayout.LayoutParams
                params.setMargins(margin,0,0,0)
                iv_bottom.layoutParams = params
                popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10, yTop + y-popMeasuredHeight)
            }else {
                // 比左边小
                val margin = x + dp2px
                val halfPopMeasuredWidth = popupMeasuredWidth / 2
                if (margin - halfPopMeasuredWidth < 0){
                    val params = iv_bottom.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(margin,0,0,0)
                    iv_bottom.layoutParams = params
                    popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10 - margin, yTop + y-popMeasuredHeight)
                }else{
                    val params = iv_bottom.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(halfPopMeasuredWidth, 0, 0, 0)
                    iv_bottom.layoutParams = params
                    popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + x - 10 - halfPopMeasuredWidth, yTop + y-popMeasuredHeight)
                }
            }
            // The timer closes the popup only if it still holds this view, so an older timer
            // cannot close a popup opened by a later tap.
            if (!isLongPress){
                view.postDelayed({
                    if (popupWindow != null && popupWindow!!.isShowing && popupWindow!!.contentView == view){
                        popupWindow!!.dismiss()
                    }
                },2000)
            }


        }
    }
    //列表
    private fun requestBillList(totalAmount:BigDecimal){
        // Sends the current page, page size, type, name, date range and sortField; the response
        // replaces or extends billDetailsList depending on isRefresh.
        val jsonObject = HashMap<String, Any?>()
        jsonObject["pageNum"] = pageNum
        jsonObject["pageSize"] = pageSize
        jsonObject["billType"] = billType
        jsonObject["billName"] = billName!!
        jsonObject["startDate"] = startDate
        jsonObject["endDate"] = endDate
        jsonObject["sortField"] = sortField
        if (isInternetAvailable()) {
            billListJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val klApiService = KLRetrofitClient(NEW_URL).service
                    val resultBean = klApiService.getBillDetails(jsonObject)
                    // These calls run before the status check, so they happen on every response,
                    // not only successful ones.
                    dismissProgressDialog()
                    //结束刷新动画
                    refresh.蠶爩竈糴鬚籲鬚()
                    refresh.鬚蠶矡糴()
                    // Clearing also happens before the status check, so a refresh answered with a
                    // non-200 code leaves the list empty.
                    if (isRefresh) {
                        // 刷新
                        billDetailsList.clear()
                    }
                    if (resultBean.code == 200) {
                        // 添加新数据
                        billDetailsList.addAll(resultBean.data as List<KLSingleBillBean>)
                        // The caller's total is handed to the adapter together with the full
                        // accumulated list, and the whole list is redrawn.
                        billChartDetailsAdapter!!.setTotalAmount(totalAmount)
                        billChartDetailsAdapter!!.癵鱅籲糴糴鷙蠶(billDetailsList)
                        billChartDetailsAdapter!!.notifyDataSetChanged()
                    } else {
                       if (isTokenExpired(resultBean.code, resultBean.message)){
                           toLogin()
                       }else {
                           showToast(resultBean.message)
                       }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    refresh.蠶爩竈糴鬚籲鬚()
                    refresh.鬚蠶矡糴()
                    showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            refresh.蠶爩竈糴鬚籲鬚()
            refresh.鬚蠶矡糴()
            showToast("网络连接失败")
        }
    }
}
