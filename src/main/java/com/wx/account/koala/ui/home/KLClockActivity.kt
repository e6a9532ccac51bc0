/*
 * Shows reminder times saved by SharedPreUtils under the key "timeList", lets the user add a time
 * through a bottom TimeSelectDialog, and removes one through a swipe menu. Every add or remove
 * saves the whole list back under the same key. A running KLTimeService is then sent
 * KLFromLoginMsg(30) over EventBus; otherwise the service is started. The empty-state views and
 * the list swap visibility whenever the list becomes empty or non-empty. The dialog is created in
 * initView and used with !! in initData, so initView has to run first.
 */
package com.wx.account.koala.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.ui.base.adapter.ClockAdapter
import com.common.ui.base.dialog.TimeSelectDialog
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLClockBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.service.KLTimeService
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.SizeUtils
import com.wx.account.koala.util.StatusBarUtil
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_jiduo_clock.*
import org.greenrobot.eventbus.EventBus
import u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15.貜齇蠶癵鼕蠶籲龘

class KLClockActivity : BaseActivity() {
    var clockAdapter: ClockAdapter? = null
    var dialog: TimeSelectDialog? = null
    /**
     * This starts empty and is replaced in initData by the saved list; that same instance is then
     * mutated, saved and handed to the adapter.
     */
    var timeList = ArrayList<KLClockBean>()
    /**
     * This is set only by the duplicate scan in onYes and reflects just the last scan.
     */
    var isSame = false

    override fun setLayoutId(): Int {
        return R.layout.activity_jiduo_clock
    }

    override fun initData() {
        clockAdapter = ClockAdapter()
        // If no reminders are saved, the empty-state image and text are shown and the list is hidden.
        timeList = SharedPreUtils.getInstance().getDataTimeList("timeList")
        if (timeList.isEmpty()) {
            iv_center.visibility = View.VISIBLE
            tv_text.visibility = View.VISIBLE
            rv_month_bill.visibility = View.GONE
        }
        //使用RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = linearLayoutManager
        //设置菜单创建器。
        rv_month_bill.setSwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(this)
            deleteItem.鬚蠶矡糴(resources.getColor(R.color.white))
            deleteItem.setText("删除")
            deleteItem.貜鬚鷙(resources.getColor(R.color.login_text))
            deleteItem.鷙蠶龘籲龘矡鼕齇(SizeUtils.dp2px(67f))
            deleteItem.爩颱(-1)
            rightMenu!!.蠶鱅鼕(deleteItem)
        }
        // The adapterPosition is used directly as the timeList index. Removal follows the same
        // path as adding: update the views, save, then notify or start the service.
        rv_month_bill.setOnItemMenuClickListener { closeable, adapterPosition ->
            closeable.蠶鱅鼕()
            timeList.removeAt(adapterPosition)
            if (timeList.isEmpty()) {
                iv_center.visibility = View.VISIBLE
                tv_text.visibility = View.VISIBLE
                rv_month_bill.visibility = View.GONE
            }
            clockAdapter!!.鱅簾颱齇爩齇鷙竈(timeList)
            SharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
            // A throwaway KLTimeService instance is built only to call isServiceRunning with the
            // class name.
            if (KLTimeService().isServiceRunning(this, KLTimeService::class.java.name)) {
                EventBus.getDefault().post(KLFromLoginMsg(30))
            } else {
                startService(Intent(this, KLTimeService::class.java))
            }
        }
        val headerView = LayoutInflater.from(this)
                .inflate(R.layout.item_how_header, null)
        rv_month_bill.鬚鬚鷙貜籲(headerView)
        // Tapping the list header opens KLHowSetActivity.
        headerView.setOnClickListener {
            startActivity(Intent(this@KLClockActivity, KLHowSetActivity::class.java))
        }
        rv_month_bill.adapter = clockAdapter
        clockAdapter!!.鱅簾颱齇爩齇鷙竈(timeList)

        dialog!!.setOnResultListener(object : TimeSelectDialog.OnResultListener {
            override fun onNo() {
                dialog!!.dismiss()
            }

            override fun onYes(string: String) {
                // Matching is exact string equality, and the scan stops at the first match. For
                // example, with stored times T1 and T2, choosing T2 sets isSame true, shows the
                // toast and adds nothing. Choosing a new T3 leaves isSame false after the scan, so
                // T3 is appended.
                if (timeList.size > 0) {
                    for (timeData in timeList) {
                        if (TextUtils.equals(timeData.time, string)) {
                            ToastUtils2.showToast("已添加该时间的提醒")
                            isSame = true
                            break
                        } else {
                            isSame = false
                        }
                    }
                    if (!isSame) {
                        timeList.add(KLClockBean(string))
                    }
                } else {
                    timeList.add(KLClockBean(string))
                }
                // The list is saved and the service is notified even when the chosen time was a
                // duplicate and the list did not change.
                SharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
                if (KLTimeService().isServiceRunning(this@KLClockActivity, KLTimeService::class.java.name)) {
                    EventBus.getDefault().post(KLFromLoginMsg(30))
                } else {
                    startService(Intent(this@KLClockActivity, KLTimeService::class.java))
                }
                // After an add, the list always holds at least one entry, so this branch always
                // switches to the list view.
                if (!timeList.isEmpty()) {
                    iv_center.visibility = View.GONE
                    tv_text.visibility = View.GONE
                    rv_month_bill.visibility = View.VISIBLE
                }
                clockAdapter!!.鱅簾颱齇爩齇鷙竈(timeList)
                dialog!!.dismiss()
            }
        })
        // Taps on tv_add open the time dialog set up above, going through RxUtils.doubleClick.
        RxUtils.doubleClick(tv_add, object : RxUtils.OnEvent {
            override fun onEventClick() {
                dialog!!.show()
            }

        })
        // The imported 貜齇蠶癵鼕蠶籲龘 extension receives a block that closes this screen.
        iv_back.貜齇蠶癵鼕蠶籲龘 {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The top bar gets status-bar padding before the dialog is built.
        StatusBarUtil.setPaddingSmart(this, rl_top)
        dialog = TimeSelectDialog(this)
        val dialogWindow = dialog!!.window!!
        //from bottom
        dialogWindow.setGravity(Gravity.BOTTOM)
    }


}
