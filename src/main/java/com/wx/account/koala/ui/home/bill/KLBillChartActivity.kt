/*
 * Shows expense or income statistics as a line chart of amounts per period, with a ranked list of
 * categories below it, grouped by week, month or year. initView sets up the two lists and works
 * out default period values from the device clock. It then starts loading the selectable periods
 * with getBillTime and, in the same call, loads chart data through requestData. initData wires the
 * tabs and list clicks: each changes billType, statisticsMode or the year/week/monthly fields,
 * then calls requestData again, which feeds setChart and the category adapter. Chart taps and long
 * presses open showChartPopup above the touched point; mutable fields carry all state between
 * these callbacks, and onDestroy cancels the coroutine jobs.
 */
package com.wx.account.koala.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLBillChartBean
import com.wx.account.koala.bean.KLBillTimeBean
import com.wx.account.koala.bean.KLBillTimeBean.InfoBean
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_bill_chart.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.adapter.JDBillTimeAdapter
import com.wx.account.koala.adapter.JDChartMarkerAdapter
import app.koala.ui.common.adapter.JZBillChartAdapter

class KLBillChartActivity : BaseActivity() {
    /**
     * Fills rv_chart with the category ranking from typeStatisticsList; it also carries billType
     * so its rows can follow the expense/income choice.
     */
    var billChartAdapter: JZBillChartAdapter? = null
    /**
     * Horizontal period picker; its data is swapped between weekList, monthList and yearList
     * whenever the mode tab changes.
     */
    var billTimeAdapter: JDBillTimeAdapter? = null
    /**
     * Backs the small list inside the chart popup, filled with the bills returned by getBillList.
     */
    var chartMarkerAdapter: JDChartMarkerAdapter? = null

    /**
     * The selected period, sent by requestData: year is always sent, week only in mode 1 and
     * monthly only in mode 2. initView seeds all three from the clock, and server period entries
     * overwrite them later.
     */
    var year: Int? = null
    var week: Int? = null
    var monthly: Int? = null

    /**
     * Only the most recent popup is held here; showChartPopup dismisses it before creating a new
     * one, so at most one is tracked at a time.
     */
    var popupWindow: PopupWindow? = null

    /**
     * billType 2 is the expense view and 1 the income view, matching the ll_expend and ll_income
     * handlers; statisticsMode 1, 2 and 3 select week, month and year grouping.
     */
    var billType = 2
    var statisticsMode = 1

    /**
     * Period lists cached from the getBillTime response, so switching tabs swaps adapter data
     * without another request; they stay null until that response arrives.
     */
    var monthList: MutableList<InfoBean>? = null
    var weekList: MutableList<InfoBean>? = null
    var yearList: MutableList<InfoBean>? = null
    /**
     * True while the open popup came from a long press; onChartGestureEnd reads it to close such a
     * popup when the gesture ends.
     */
    var isLongPressPopup = false

    /**
     * Each job is kept so onDestroy can cancel it; each field is overwritten by the next launch of
     * its kind.
     */
    private var chartJob: Job? = null
    private var billTimeJob: Job? = null
    private var popupJob: Job? = null

    /**
     * Chart points are built from this list in order, so a chart x value of n maps back to
     * statisticsDataList[n] in the touch handlers and showChartPopup.
     */
    var statisticsDataList : List<KLBillChartBean.StatisticsDataList>? = null
    /**
     * Row positions in billChartAdapter index into this list when a category is clicked.
     */
    var typeStatisticsList : MutableList<KLBillChartBean.TypeStatisticsList>? = null
    override fun setLayoutId() = R.layout.activity_bill_chart

    override fun initView(savedInstanceState: Bundle?) {
        // 设置沉浸式
        StatusBarUtil.setPaddingSmart(this, rl_title)
        // Records an analytics event named "chart" each time the screen is built.
        MobclickAgent.onEvent(this, "chart")
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_time.layoutManager = linearLayoutManager
        billTimeAdapter =
            JDBillTimeAdapter()
        rv_time.adapter = billTimeAdapter

        val linearLayoutManager1 = LinearLayoutManager(this)
        linearLayoutManager1.orientation = LinearLayoutManager.VERTICAL
        rv_chart.layoutManager = linearLayoutManager1

        // 添加一个headView
        val view = LayoutInflater.from(this).inflate(R.layout.layout_bill_chart_header, null)
        billChartAdapter = JZBillChartAdapter(billType)
        rv_chart.adapter = billChartAdapter
        billChartAdapter!!.addHeaderView(view)

        chartMarkerAdapter =
            JDChartMarkerAdapter()

        // The current year is read by formatting the calendar with "yyyy" and parsing the text,
        // e.g. "2024" becomes 2024 in this example.
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy")
        val curYear = formatter.format(calendar.time)
        year = curYear.toInt()

        val date = Date()
        val calendar1 = Calendar.getInstance()
        calendar1.time = date
        // With Monday as the first day of the week, WEEK_OF_YEAR counts weeks starting on Monday;
        // this value is only a local default until the server week list replaces it.
        calendar1.firstDayOfWeek = Calendar.MONDAY

        week = calendar1.get(Calendar.WEEK_OF_YEAR)

        val simpleDateFormat = SimpleDateFormat("MM")
        val date1 = simpleDateFormat.format(calendar.time)
        // "MM" always yields two digits; a leading zero is stripped before parsing, so "03" gives
        // 3 and "11" gives 11.
        if (date1.substring(0, 1) == "0") {
            monthly = date1.substring(1, 2).toInt()
        } else {
            monthly = date1.toInt()
        }

        // getBillTime is called with an empty parameter map.
        val map = HashMap<String, Any?>()
        if (isInternetAvailable()) {
            // The coroutine is posted to the main thread rather than run at once, so initView
            // continues first: showProgressDialog and requestData below run before this block
            // starts.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result =
                        KLRetrofitClient(NEW_URL).service.getBillTime(map)
                    dismissProgressDialog()
                    when (result.code) {
                        // Code 200 is the only success path; every other code goes either to the
                        // login screen, when ToastUtils2 judges the token invalid, or to a toast
                        // with the server message.
                        200 -> {
                            val data = result.data as KLBillTimeBean
                            monthList = data.monthList
                            weekList = data.weekList
                            yearList = data.yearList
                            // The week list is shown first because statisticsMode starts at 1.
                            billTimeAdapter!!.setNewData(weekList)

                            //选中本周
                            week = weekList!![0].index
                            year = weekList!![0].year
                            // The labelled run block gives forEachIndexed a target to return to,
                            // so the scan stops at the first matching entry.
                            run loop@{
                                weekList!!.forEachIndexed { index, infoBean ->
                                    if (infoBean.indexName.equals("本周")) {
                                        billTimeAdapter!!.selectPosition(index)
                                        // With more than five entries, scrolling to two before the
                                        // match keeps the selected chip away from the left edge.
                                        if (weekList!!.size > 5) {
                                            rv_time.scrollToPosition(index - 2)
                                        }

                                        week = weekList!![index].index
                                        year = weekList!![index].year
                                        return@loop
                                    }
                                }
                            }
                            // A full refresh redraws the chip highlight changed by selectPosition.
                            billTimeAdapter!!.notifyDataSetChanged()

                        }
                        else -> {
                            if (ToastUtils2.isTokenInvalid(
                                    result.code,
                                    result.message
                                )
                            ) {
                                ToastUtils2.toLogin(this@KLBillChartActivity)
                            } else {
                                ToastUtils2.showToast(result.message)
                            }
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils2.showToast(e.toString())
                }
            }
            showProgressDialog(R.string.loading)
            // This first chart request uses the year and week computed from the local clock,
            // because the getBillTime response has not been handled yet.
            requestData()
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * Builds the chart query from the current selection and loads it; callers show the progress
     * dialog first, and both result paths here dismiss it.
     */
    private fun requestData() {
        val map = HashMap<String, Any?>()
        map["year"] = year!!
        // Mode 3 adds neither week nor monthly, so a yearly query carries only year,
        // statisticsMode and billType.
        when (statisticsMode) {
            1 -> {
                map["week"] = week!!
            }
            2 -> {
                map["monthly"] = monthly!!
            }
        }
        map["statisticsMode"] = statisticsMode
        map["billType"] = billType
        // The returned job replaces chartJob; an earlier request still running is not cancelled
        // here and can finish after a newer one.
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result =
                    KLRetrofitClient(NEW_URL).service.getBillChart(map)
                dismissProgressDialog()
                when (result.code) {
                    200 -> {
                        val data = result.data as KLBillChartBean
                        // billType 1 takes the income total label and any other value takes the
                        // expense one.
                        if (billType == 1) {
                            tv_amount.text = "总收入：" + data.totalAmount
                        } else {
                            tv_amount.text = "总支出：" + data.totalAmount
                        }
                        tv_mean.text = "平均值：" + data.averageAmount

                        statisticsDataList = data.statisticsDataList!!
                        // setChart rebuilds the chart from the new list and average each time data
                        // arrives.
                        setChart(data.averageAmount!!, statisticsDataList!!)

                        typeStatisticsList = data.typeStatisticsList
                        // The category ranking is replaced as a whole on every successful
                        // response.
                        billChartAdapter!!.setNewData(typeStatisticsList)
                        billChartAdapter!!.notifyDataSetChanged()
                    }
                    else -> {
                        if (ToastUtils2.isTokenInvalid(
                                result.code,
                                result.message
                            )
                        ) {
                            ToastUtils2.toLogin(this@KLBillChartActivity)
                        } else {
                            ToastUtils2.showToast(result.message)
                        }
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the one used when opening the category details screen, so coming
        // back from it reloads the chart whatever the result code.
        if (requestCode == 100) {
            requestData()
        }
    }

    /**
     * The jobs run in scopes not tied to the activity, so cancelling them here stops their
     * callbacks from updating views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (chartJob != null) {
            chartJob!!.cancel()
        }
        if (billTimeJob != null) {
            billTimeJob!!.cancel()
        }
        if (popupJob != null) {
            popupJob!!.cancel()
        }
        // An open popup is closed so it is not left attached to a window that is going away.
        popupWindow?.dismiss()
    }

    /**
     * Turns the period amounts into one line data set; the x value is the list position, the
     * x-axis labels are each period's index, and two limit lines mark the average and the maximum.
     */
    fun setChart(averageAmount: String, statisticsDataList: List<KLBillChartBean.StatisticsDataList>) {
        val yValue = ArrayList<Entry>()
        val colorList = ArrayList<Int>()
        val labels = ArrayList<String>()
        val labels2 = ArrayList<String>()
        // maxValue keeps the original text of the largest amount so it can be shown exactly as the
        // label of the maximum line; starting at "0" means that when no amount is above zero, the
        // line sits at 0.
        var maxValue = "0"
        var i = 0f
        // Example: amounts "12.5", "0", "30" give entries (0, 12.5), (1, 0), (2, 30), circle
        // colours FE5F63, grey, FE5F63, and maxValue "30".
        statisticsDataList.forEachIndexed { index, dataBean ->
            val value = dataBean.statisticsAmount.toFloat()
            yValue.add(Entry(i, value))

            i = i.plus(1f)
            labels.add(dataBean.index.toString())

            // Only strictly positive amounts get the coloured circle; zero and negative ones are
            // grey.
            if (dataBean.statisticsAmount.toFloat() > 0) { // 正负颜色区分
                colorList.add(resources.getColor(R.color.colorFE5F63))
            } else {
                colorList.add(Color.parseColor("#888888"))
            }

            if (maxValue.toFloat() < dataBean.statisticsAmount.toFloat()) {
                maxValue = dataBean.statisticsAmount
            }

            // labels2 receives one empty string per point and is used only by the left axis
            // formatter.
            labels2.add("")
        }

        val lineDataSet = LineDataSet(yValue, "")
        lineDataSet.setDrawValues(false)	// 设置是否显示值
        lineDataSet.lineWidth = 2.5f // 设置线宽
        lineDataSet.circleColors = colorList // 设置圆的颜色
        lineDataSet.circleHoleColor = Color.parseColor("#888888") // 设置圆洞的颜色，所谓的圆洞也就是圆圈中间的那个小点。
        lineDataSet.setDrawFilled(true) // 设置是否填充
        // The fill under the line uses the chart_shape drawable rather than a flat colour.
        lineDataSet.fillDrawable = resources.getDrawable(R.drawable.chart_shape)
        // A transparent highlight colour shows no highlight lines over a selected point.
        lineDataSet.setHighLightColor(Color.TRANSPARENT)
        val lineData = LineData(lineDataSet)
        // The new data replaces whatever the chart showed before.
        line_chart.data = lineData
        lineData.setDrawValues(false)

        val xAxis = line_chart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM // x轴标签位置
        // spaceMin 0 adds no padding before the first point, so the line starts at the axis edge.
        xAxis.spaceMin = 0f
        xAxis.textColor = Color.parseColor("#888888")// 字的颜色
        xAxis.textSize = 10f
        xAxis.setDrawGridLines(false) // 网格线

        val yAxis = line_chart.getAxisLeft() // y轴左边标签
        yAxis.spaceMin = 0f
        yAxis.setDrawGridLines(false)
        // Every left-axis label formats to an empty string, so the axis line is drawn without
        // value text.
        yAxis.valueFormatter = IndexAxisValueFormatter(labels2)
        yAxis.axisLineColor = Color.parseColor("#ffffff")

        line_chart.getLegend().isEnabled = false
        line_chart.getAxisRight().isEnabled = false
        line_chart.getAxisLeft().isEnabled = true
        // Earlier limit lines are removed before new ones are added; setChart runs after every
        // request, and without this the average and maximum lines would pile up.
        yAxis.resetAxisMinimum()
        yAxis.removeAllLimitLines()

        // The average arrives as text and is parsed through BigDecimal; an unparsable value throws
        // here, inside requestData's try block.
        val ll1 = LimitLine(BigDecimal(averageAmount).toFloat(), "")
        ll1.lineWidth = 0.5f
        // Dashes of 20 with gaps of 10 and no phase offset set the average line apart from the
        // solid maximum line.
        ll1.enableDashedLine(20f, 10f, 0f)
        ll1.lineColor = Color.parseColor("#cccccc")
        ll1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        yAxis.addLimitLine(ll1)

        val ll2 = LimitLine(BigDecimal(maxValue).toFloat(), "")
        ll2.lineWidth = 0.5f
        ll2.lineColor = Color.parseColor("#cccccc")
        ll2.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        // Only the maximum line shows text, the raw maxValue string, in small grey type at its top
        // right.
        ll2.label = maxValue.toString()
        ll2.textSize = 7f
        ll2.textColor = Color.parseColor("#888888")
        yAxis.addLimitLine(ll2)

        val description = line_chart.getDescription()
        description.isEnabled = false

        xAxis.valueFormatter =
            IndexAxisValueFormatter(labels)

        line_chart.setScaleEnabled(false)
        line_chart.setNoDataText("暂无数据")
        // invalidate redraws with the new data, and animateX then reveals it left to right over
        // 1000 ms.
        line_chart.invalidate()
        line_chart.animateX(1000)
    }

    /**
     * Opens a popup above the chart point at xPx/yPx, which are relative to line_chart. With
     * haveAmount it first fetches up to three bills for the period and shows the popup only when
     * they arrive; otherwise it shows the no-amount layout at once. isLongPress decides whether
     * the popup closes itself after two seconds.
     */
    fun showChartPopup(
        index: Int,
        haveAmount: Boolean,
        xPx: Int,
        yPx: Int,
        amount: String,
        isLongPress: Boolean
    ) {
        // Any previous popup is closed before a new one is created, so two popups never overlap.
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
        MobclickAgent.onEvent(this, "chartHint")

        val popView = LayoutInflater.from(this).inflate(R.layout.layout_bill_chart_clickhint, null)
        // A fresh PopupWindow and view are made on every call; focusable false keeps touches
        // flowing to the chart, and isOutsideTouchable lets outside touches close it.
        popupWindow = PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isOutsideTouchable = true

        // index is the chart x position, so it selects the same period the point was drawn from.
        val statisticsDataBean = statisticsDataList!![index]
        val ll_no_amount = popView.findViewById<LinearLayout>(R.id.ll_chart_hint_1)
        val ll_have_amount = popView.findViewById<LinearLayout>(R.id.ll_chart_hint_11)
        val rv_chart_marker = popView.findViewById<RecyclerView>(R.id.rv_chart_hint)
        val iv_bottom = popView.findViewById<ImageView>(R.id.view_triangle)
        val tv_node_time = popView.findViewById<TextView>(R.id.tv_node_time)

        // The two layouts inside the popup view are toggled, and only one is visible at a time.
        if (haveAmount) {
            ll_no_amount.visibility = View.GONE
            ll_have_amount.visibility = View.VISIBLE

            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rv_chart_marker.layoutManager = linearLayoutManager
            rv_chart_marker.adapter = chartMarkerAdapter!!

            // Asks for the first page of at most three bills of this billType inside the period's
            // start and end dates, sorted by bill_amount.
            val map = HashMap<String, Any?>()
            map["pageNum"] = 1
            map["pageSize"] = 3
            map["billType"] = billType
            map["startDate"] = statisticsDataBean.indexStartDate!!
            map["endDate"] = statisticsDataBean.indexEndDate!!
            map["sortField"] = "bill_amount"
            if (isInternetAvailable()) {
                popupJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val result =
                            KLRetrofitClient(NEW_URL).service.getBillList(map)
                        when (result.code) {
                            200 -> {
                                // tv_node_time shows the formatted amount passed in, not a date,
                                // despite its name.
                                tv_node_time.text = amount
                                chartMarkerAdapter!!.setNewData(result.data?.list)
                                chartMarkerAdapter!!.notifyDataSetChanged()

                                // The popup is placed only after the bills arrive, so it is
                                // measured with the list content it will show.
                                val dm = DisplayMetrics()
                                                                windowManager.defaultDisplay.getMetrics(dm)
                                val screenWidth = dm.widthPixels

                                val screenPos = IntArray(2) //获取View在屏幕中的位置
                                line_chart.getLocationOnScreen(screenPos)
                                // measure(0, 0) uses unspecified specs on both axes, giving the
                                // content's natural wrap-content size for the placement maths.
                                popupWindow!!.contentView.measure(0, 0)
                                val mPopuHeight = popupWindow!!.contentView.measuredHeight//悬浮窗的高
                                val mPopuWidth = popupWindow!!.contentView.measuredWidth//悬浮窗的宽

                                // triangleLeft is 21dp in pixels and is used below to offset the
                                // arrow image.
                                val triangleLeft = dp2px(21f)
                                // Three placements follow. With screenWidth 1080, triangleLeft 63
                                // and popup width 600: xPx 700 overflows the right edge, giving
                                // arrow margin 600 - (1080 - 700 - 63) = 283 and left edge xPx -
                                // 10; xPx 100 gives 100 + 63 - 300 < 0, so margin 163 and left
                                // edge 100 - 10 - 163; xPx 400 centres it with margin 300 and left
                                // edge 400 - 10 - 300. Each x adds the chart's screen x.
                                if (mPopuWidth + xPx > screenWidth) {
                                    val rvRightMargin = mPopuWidth - (screenWidth - xPx - triangleLeft)
                                    val layoutParams1: LinearLayout.LayoutParams =
                                        iv_bottom.layoutParams as LinearLayout.LayoutParams
                                    layoutParams1.setMargins(rvRightMargin, 0, 0, 0)
                                    iv_bottom.layoutParams = layoutParams1
                                    popupWindow!!.showAtLocation(
                                        popView,
                                        Gravity.NO_GRAVITY,
                                        xPx + screenPos[0] - 10,
                                        yPx + screenPos[1] - mPopuHeight
                                    )
                                } else if ((xPx + triangleLeft) - mPopuWidth / 2 < 0) {
                                    val layoutParams1: LinearLayout.LayoutParams =
                                        iv_bottom.layoutParams as LinearLayout.LayoutParams
                                    layoutParams1.setMargins(xPx + triangleLeft, 0, 0, 0)
                                    iv_bottom.layoutParams = layoutParams1
                                    popupWindow!!.showAtLocation(
                                        popView,
                                        Gravity.NO_GRAVITY,
                                        xPx + screenPos[0] - 10 - (xPx + triangleLeft),
                                        yPx + screenPos[1] - mPopuHeight
                                    )
                                } else {
                                    val layoutParams1: LinearLayout.LayoutParams =
                                        iv_bottom.layoutParams as LinearLayout.LayoutParams
                                    layoutParams1.setMargins(mPopuWidth / 2, 0, 0, 0)
                                    iv_bottom.layoutParams = layoutParams1
                                    popupWindow!!.showAtLocation(
                                        popView,
                                        Gravity.NO_GRAVITY,
                                        xPx + screenPos[0] - 10 - mPopuWidth / 2,
                                        yPx + screenPos[1] - mPopuHeight
                                    )
                                }

                                // A tapped popup closes itself after 2000 ms; a long-press popup
                                // is left for onChartGestureEnd to close.
                                if (!isLongPress) {
                                    popView.postDelayed({
                                        if (popupWindow != null) {
                                            // Only the popup this timer was set for is closed.
                                            if (popupWindow!!.isShowing && popupWindow!!.contentView == popView) {
                                                popupWindow!!.dismiss()
                                            }
                                        }
                                    }, 2000)
                                }
                            }
                            else -> {
                                if (ToastUtils2.isTokenInvalid(
                                        result.code,
                                        result.message
                                    )
                                ) {
                                    ToastUtils2.toLogin(this@KLBillChartActivity)
                                } else {
                                    ToastUtils2.showToast(result.message)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // On failure the popup is never shown, because showAtLocation is reached
                        // only on code 200.
                        ToastUtils2.showToast(e.toString())
                    }
                }
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        } else {
            // Amounts of zero or less show the no-amount layout without a network call, placed
            // with the same three-case maths as above.
            ll_no_amount.visibility = View.VISIBLE
            ll_have_amount.visibility = View.GONE

            val dm = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels

            val screenPos = IntArray(2) //获取View在屏幕中的位置
            line_chart.getLocationOnScreen(screenPos)
            // This branch uses the size of the no-amount layout, since the bill list is hidden.
            popupWindow!!.contentView.measure(0, 0)
            val mPopuHeight = popupWindow!!.contentView.measuredHeight//悬浮窗的高
            val mPopuWidth = popupWindow!!.contentView.measuredWidth//悬浮窗的宽

            val triangleLeft = dp2px(21f)
            // Popup would pass the right screen edge: its left edge stays 10px left of the point
            // and the arrow moves right by the overflow.
            if (mPopuWidth + xPx > screenWidth) {
                var rvRightMargin = mPopuWidth - (screenWidth - xPx - triangleLeft)
                val layoutParams1: LinearLayout.LayoutParams =
                    iv_bottom.layoutParams as LinearLayout.LayoutParams
                layoutParams1.setMargins(
                    rvRightMargin,
                    0,
                    0,
                    0
                )
                iv_bottom.layoutParams =
                    layoutParams1
                popupWindow!!.showAtLocation(
                    popView,
                    Gravity.NO_GRAVITY,
                    xPx + screenPos[0] - 10,
                    yPx + screenPos[1] - mPopuHeight
                )
            } else {
                //弹窗左侧会超出屏幕
                if ((xPx + triangleLeft) - mPopuWidth / 2 < 0) {
                    val layoutParams1: LinearLayout.LayoutParams =
                        iv_bottom.layoutParams as LinearLayout.LayoutParams
                    layoutParams1.setMargins(
                        xPx + triangleLeft,
                        0,
                        0,
                        0
                    )
                    iv_bottom.layoutParams =
                        layoutParams1
                    popupWindow!!.showAtLocation(
                        popView,
                        Gravity.NO_GRAVITY,
                        xPx + screenPos[0] - 10 - (xPx + triangleLeft),
                        yPx + screenPos[1] - mPopuHeight
                    )
                } else {
                    val layoutParams1: LinearLayout.LayoutParams =
                        iv_bottom.layoutParams as LinearLayout.LayoutParams
                    layoutParams1.setMargins(
                        mPopuWidth / 2,
                        0,
                        0,
                        0
                    )
                    iv_bottom.layoutParams =
                        layoutParams1
                    popupWindow!!.showAtLocation(
                        popView,
                        Gravity.NO_GRAVITY,
                        xPx + screenPos[0] - 10 - mPopuWidth / 2,
                        yPx + screenPos[1] - mPopuHeight
                    )
                }

            }

            // The posted check compares content views, so a timer left by an earlier call cannot
            // close a popup created later.
            if (!isLongPress) {
                popView.postDelayed(object:Runnable{
                    override fun run() {
                        if (popupWindow!=null) {
                            if (popupWindow!!.isShowing && popupWindow!!.contentView == popView) {
                                popupWindow!!.dismiss()
                            }
                        }
                    }

                },2000)
            }

        }
    }

    /**
     * Converts dp to pixels with the system display density and rounds half up, e.g. 21dp at
     * density 2.75 gives 57.75 + 0.5 = 58.25, so 58.
     */
    fun dp2px(dp: Float): Int {
        val d = Resources.getSystem().getDisplayMetrics().density
        return (dp * d + 0.5f).toInt()
    }

    /**
     * Wires every interactive control; all of them work through the shared fields and end in
     * requestData or showChartPopup.
     */
    override fun initData() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        //设置触摸事件
        line_chart.setOnChartGestureListener(object : OnChartGestureListener {
            override fun onChartGestureStart(
                me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture
            ) {

            }

            override fun onChartGestureEnd(
                me: MotionEvent,
                lastPerformedGesture: ChartTouchListener.ChartGesture
            ) {
                // Ending any gesture closes the popup only when a long press opened it, so a
                // long-press popup stays exactly while the finger is down.
                if (popupWindow != null) {
                    if (popupWindow!!.isShowing) {
                        if (isLongPressPopup) {
                            popupWindow!!.dismiss()
                        }
                    }
                }
            }

            // A long press finds the nearest highlight under the finger and opens a popup that
            // stays until the gesture ends.
            override fun onChartLongPressed(me: MotionEvent?) {
                val x = me!!.x
                val y = me.y
                val h = line_chart.getHighlightByTouchPoint(x, y)
                // The float x is turned into a list index by cutting its text at the dot, e.g.
                // "3.0" gives "3" and then 3.
                val list = h.x.toString().split(".")
                // Pixel positions are truncated the same way, e.g. 512.73 becomes 512.
                val xPx = h.xPx.toString().split(".")[0].toInt()
                val yPx = h.yPx.toString().split(".")[0].toInt()

                // 正负区分
                val haveAmount = statisticsDataList!![list[0].toInt()].statisticsAmount.toDouble() > 0

                // Amounts with one decimal digit get a trailing zero, e.g. 12.5 becomes "12.50"
                // and 30.0 becomes "30.00"; "12.34" and integer text without a dot are left as
                // they are.
                var statisticsAmount = BigDecimal(h.y.toString()).toString()
                if (statisticsAmount.contains(".")) {
                    if (statisticsAmount.split(".")[1].length <= 1) {
                        statisticsAmount += "0"
                    }
                }
                // The flag is set before the popup opens so onChartGestureEnd treats this popup as
                // a long-press one.
                isLongPressPopup = true

                showChartPopup(
                    list[0].toInt(),
                    haveAmount,
                    xPx,
                    yPx,
                    statisticsAmount,
                    true
                )
            }

            override fun onChartDoubleTapped(me: MotionEvent) {
            }

            override fun onChartSingleTapped(me: MotionEvent) {
            }

            override fun onChartFling(
                me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float
            ) {
            }

            override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
            }

            override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {

            }
        })
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // A tap that selects a point runs the same index, position and amount steps as the
            // long press, then opens a popup that closes itself after two seconds.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val xPx = h!!.xPx.toString().split(".")[0].toInt()
                val yPx = h.yPx.toString().split(".")[0].toInt()

                val list = h.x.toString().split(".")

                // 正负区分
                val haveAmount = statisticsDataList!![list[0].toInt()].statisticsAmount.toDouble() > 0

                var statisticsAmount = BigDecimal(h.y.toString()).toString()
                if (statisticsAmount.contains(".")) {
                    if (statisticsAmount.split(".")[1].length <= 1) {
                        statisticsAmount += "0"
                    }
                }
                // Clearing the flag keeps onChartGestureEnd from closing this tapped popup when
                // the tap gesture ends.
                isLongPressPopup = false

                showChartPopup(
                    list[0].toInt(),
                    haveAmount,
                    xPx,
                    yPx,
                    statisticsAmount,
                    false
                )
            }

            // 当没有点被选中则回调
            override fun onNothingSelected() {
            }
        })

        // Picking a period chip updates only the fields that match the current mode: week and
        // year, month and year, or just year. It then reloads the chart.
        billTimeAdapter!!.setOnItemClickListener { adapter, view, position ->
            billTimeAdapter!!.selectPosition(position)
            when (statisticsMode) {
                1 -> {
                    year = weekList!![position].year
                    week = weekList!![position].index
                }
                2 -> {
                    year = monthList!![position].year
                    monthly = monthList!![position].index
                }
                3 -> {
                    // In year mode the entry's index is the year itself.
                    year = yearList!![position].index!!
                }
            }
            billTimeAdapter!!.notifyDataSetChanged()
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        }

        // Opens the details screen for the clicked category with the current year, billType and
        // mode; the request code 100 makes onActivityResult reload on return.
        billChartAdapter!!.setOnItemClickListener { adapter, view, position ->
            val statisticsDataBean = typeStatisticsList!![position]
            val i = Intent(this@KLBillChartActivity, KLBillChartDetailsActivity::class.java)
            i.putExtra("year", year)
            i.putExtra("billType", billType)
            i.putExtra("statisticsMode", statisticsMode)
            i.putExtra("billName", statisticsDataBean.billName)
            startActivityForResult(i, 100)
        }

        // Switching to expense updates the tab styling, sets billType 2 on both the screen and the
        // adapter, and reloads.
        ll_expend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                view_expend.visibility = View.VISIBLE
                view_income.visibility = View.INVISIBLE
                tv_expend.typeface = Typeface.DEFAULT_BOLD
                tv_income.typeface = Typeface.DEFAULT
                billType = 2
                billChartAdapter!!.billType = billType
                tv_hint.text = "支出排行榜"
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }

        })

        // The income tab is the mirror of the expense tab, setting billType 1.
        ll_income.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view_expend.visibility = View.INVISIBLE
                view_income.visibility = View.VISIBLE
                tv_expend.typeface = Typeface.DEFAULT
                tv_income.typeface = Typeface.DEFAULT_BOLD
                billType = 1
                billChartAdapter!!.billType = billType
                tv_hint.text = "收入排行榜"
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        })

        //周
        tv_week.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(this@KLBillChartActivity, "week")
                // Old chip views are removed from rv_time before the adapter receives the new
                // list.
                rv_time.removeAllViews()

                tv_week.setTextColor(resources.getColor(R.color.color_FFFFFF))
                tv_week.setBackgroundResource(R.drawable.chenfen_sel_bg)
                tv_month.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_month.setBackgroundResource(R.color.color_FFFFFF)
                tv_year.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_year.setBackgroundResource(R.color.color_FFFFFF)

                statisticsMode = 1
                billTimeAdapter!!.setNewData(weekList)

                // When the period lists have not arrived yet, only the mode and styling change and
                // no request is sent.
                if (weekList!=null) {
                    //选中本周
                    week = weekList!![0].index
                    year = weekList!![0].year
                    run loop@{
                        weekList!!.forEachIndexed { index, infoBean ->
                            if (infoBean.indexName.equals("本周")) {
                                billTimeAdapter!!.selectPosition(index)
                                if (weekList!!.size > 5) {
                                    rv_time.scrollToPosition(index - 2)
                                }

                                week = weekList!![index].index
                                year = weekList!![index].year
                                return@loop
                            }
                        }
                    }
                    billTimeAdapter!!.notifyDataSetChanged()


                    if (isInternetAvailable()) {
                        showProgressDialog(R.string.loading)
                        requestData()
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }
                }
            }
        })
        //月
        tv_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(this@KLBillChartActivity, "month")
                rv_time.removeAllViews()
                tv_week.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_week.setBackgroundResource(R.color.color_FFFFFF)
                tv_month.setTextColor(resources.getColor(R.color.color_FFFFFF))
                tv_month.setBackgroundResource(R.drawable.chenfen_sel_bg)
                tv_year.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_year.setBackgroundResource(R.color.color_FFFFFF)

                statisticsMode = 2
                billTimeAdapter!!.setNewData(monthList)

                if (monthList!=null) {
                    //选中本月
                    monthly = monthList!![0].index
                    year = monthList!![0].year
                    run loop@{
                        monthList!!.forEachIndexed { index, infoBean ->
                            if (infoBean.indexName.equals("本月")) {
                                billTimeAdapter!!.selectPosition(index)
                                if (monthList!!.size > 5) {
                                    rv_time.scrollToPosition(index - 2)
                                }

                                monthly = monthList!![index].index
                                year = monthList!![index].year
                                return@loop
                            }

                        }
                    }
                    billTimeAdapter!!.notifyDataSetChanged()


                    if (isInternetAvailable()) {
                        showProgressDialog(R.string.loading)
                        requestData()
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }
                }
            }
        })
        //年
        tv_year.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(this@KLBillChartActivity, "year")
                rv_time.removeAllViews()
                tv_week.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_week.setBackgroundResource(R.color.color_FFFFFF)
                tv_month.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_month.setBackgroundResource(R.color.color_FFFFFF)
                tv_year.setTextColor(resources.getColor(R.color.color_FFFFFF))
                tv_year.setBackgroundResource(R.drawable.chenfen_sel_bg)

                statisticsMode = 3
                billTimeAdapter!!.setNewData(yearList)
                if (yearList!=null) {
                    //选中本年
                    year = yearList!![0].index
                    run loop@{
                        yearList!!.forEachIndexed { index, infoBean ->
                            if (infoBean.indexName.equals("今年")) {
                                billTimeAdapter!!.selectPosition(index)
                                if (yearList!!.size > 5) {
                                    rv_time.scrollToPosition(index - 2)
                                }

                                year = yearList!![index].index
                                return@loop
                            }

                        }
                    }
                    billTimeAdapter!!.notifyDataSetChanged()


                    if (isInternetAvailable()) {
                        showProgressDialog(R.string.loading)
                        requestData()
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }
                }
            }
        })
    }
}
