/*
 * Handles a click by opening a year-and-month wheel picker that starts at the fragment's current
 * chooseMonth. Once the user confirms, it writes the picked month back to chooseMonth, shows its
 * year and month in the header text views, and reloads the list. Logged-in users get a server
 * request when the network is up and a toast when it is not; otherwise data is reloaded locally.
 */
package com.wx.account.koala.ui.home

import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.wx.account.koala.util.ToastUtils2
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.isInternetAvailable
import java.text.SimpleDateFormat
import java.util.Calendar

class ChooseMonthEvent(val fragment: KLHomeFragment) : RxUtils.OnEvent {
    override fun onEventClick() {
        MobclickAgent.onEvent(fragment.activity,"chooseMonth")
        // chooseMonth is expected as two dash-separated numbers; fewer parts or non-numeric text
        // make the parsing below throw.
        val monthData= fragment.chooseMonth.split("-")

        var startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        var endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)
        var initDt = Calendar.getInstance()
        // Calendar months are zero-based, so the text month is lowered by one: a part of "03"
        // becomes index 2. The day is pinned to 1.
        initDt.set(monthData.get(0).toInt(), (monthData.get(1).toInt() - 1), 1);
        var picker =
            TimePickerBuilder(
                fragment.activity,
                OnTimeSelectListener
                { date, view ->
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM")
                    // The listener runs on confirm. Formatting back to yyyy-MM keeps chooseMonth
                    // in the same shape this handler parses the next time it runs.
                    fragment.chooseMonth = simpleDateFormat.format(date)
                    val month = fragment.chooseMonth.split("-")
                    fragment.requireView().findViewById<TextView>(R.id.tv_year)
                        .setText(month.get(0))
                    fragment.requireView().findViewById<TextView>(R.id.tv_month)
                        .setText(month.get(1))
                    // Both reload paths clear isRefresh and isLoadMore first; only the logged-in
                    // offline case skips the reload and just shows a toast.
                    if (ToastUtils2.isLogin()) {
                        if (isInternetAvailable()) {
                            fragment.showProgressDialog(R.string.base_loading)
                            fragment.isRefresh = false
                            fragment.isLoadMore = false
                            fragment.requestData()
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    } else {
                        fragment.isRefresh = false
                        fragment.isLoadMore = false
                        fragment.refreshLocalData()
                    }
                })
        // Of the six columns, only the first two are shown, and the labels below mark them as year
        // and month.
        picker.setType(booleanArrayOf(true, true, false, false, false, false))
        picker.setCancelText("取消")
        picker.setSubmitText("确定")
        picker.setSubCalSize(20)
        picker.setTitleSize(20)
        picker.setTitleText("选择月份")
        picker.setOutSideCancelable(false)
        picker.isCyclic(false)
        picker.setTitleBgColor(fragment.resources.getColor(R.color.white));
        picker.setBgColor(fragment.resources.getColor(R.color.color666666));
        picker.setSubmitColor(fragment.resources.getColor(R.color.color666666));
        picker.setCancelColor(fragment.resources.getColor(R.color.color666666));
        picker.setTitleColor(fragment.resources.getColor(R.color.white));

        picker.setDate(initDt);
        picker.setRangDate(startDate, endDate);
        picker.setLabel("年", "月", "", "", "", "");
        picker.isCenterLabel(false);
        picker.isDialog(false);
        picker.build().show();
    }

}
