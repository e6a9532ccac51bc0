package com.wx.account.koala.ui.home.bill

import android.os.Bundle
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_bill_details.*

/**
 * Shows the bill sent in the extras (billTypeName, billName, billAmount, billDate, remarks).
 */
class KLBillDetailsActivity : BaseActivity() {

    override fun setLayoutId() = R.layout.activity_bill_details

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
        tv_type_name.text = intent.getStringExtra("billTypeName")
        tv_bill_name.text = intent.getStringExtra("billName")
        tv_amount.text = intent.getStringExtra("billAmount")
        tv_date.text = intent.getStringExtra("billDate")
        tv_remarks.text = intent.getStringExtra("remarks")
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
    }
}
