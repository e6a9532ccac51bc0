/*
 * Shows one bill's fields from the intent extras and deletes it on request. A delete tap passes a
 * double-tap guard and a login check, then deleteBill sends the request in a main-thread
 * coroutine. On success it returns RESULT_OK and closes. The Job is kept so onDestroy can cancel a
 * request still in flight.
 */
package com.wx.account.koala.ui.home.bill

import android.os.Bundle
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_bill_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shows the bill sent in the extras (billTypeName, billName, billAmount, billDate, remarks); 删除
 * deletes the bill of billId on the server and answers RESULT_OK, so the caller reloads.
 */
class KLBillDetailsActivity : BaseActivity() {

    private var launch: Job? = null

    override fun setLayoutId() = R.layout.activity_bill_details

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
        // The extras are shown as given, with no formatting; a missing extra leaves its view
        // empty.
        tv_type_name.text = intent.getStringExtra("billTypeName")
        tv_bill_name.text = intent.getStringExtra("billName")
        tv_amount.text = intent.getStringExtra("billAmount")
        tv_date.text = intent.getStringExtra("billDate")
        tv_remarks.text = intent.getStringExtra("remarks")
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        // doubleClick ignores taps on tv_del that come within 500 ms of the last accepted one, so
        // a quick double tap sends one delete.
        RxUtils.doubleClick(tv_del, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // deleteBill runs only when ToastUtils2.checkLogin returns true.
                if (ToastUtils2.checkLogin(this@KLBillDetailsActivity, 1)) {
                    // When no billId extra is present, the id defaults to 0 and the request is
                    // still sent with it.
                    deleteBill(intent.getLongExtra("billId", 0))
                }
            }
        })
    }

    private fun deleteBill(id: Long) {
        if (!isInternetAvailable()) {
            ToastUtils2.showToast("网络连接失败")
            return
        }
        showProgressDialog(R.string.loading)
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = KLRetrofitClient(NEW_URL).service.deleteBill(id)
                // The dialog is closed before branching so it closes on every server answer; the
                // catch block closes it when the call throws.
                dismissProgressDialog()
                if (result.code == 200) {
                    ToastUtils2.showToast("删除成功")
                    // The result is set before finish so that the caller receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                } else if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                    ToastUtils2.toLogin(this@KLBillDetailsActivity)
                } else {
                    ToastUtils2.showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a request that finishes after destroy from showing toasts or calling
        // finish.
        launch?.cancel()
    }
}
