/*
 * Shows the bill names from the budget_bill_names string array in a plain list. A tap returns the
 * chosen name to the caller under the extra "billName" with RESULT_OK and closes the screen. Back,
 * or closing without a tap, leaves the default canceled result, so the caller must check the
 * result code before it reads the extra.
 */
package com.wx.account.koala.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_append_budget.*

/**
 * Picks the bill category of a new category budget and returns its name as "billName".
 */
class KLAppendBudgetActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_append_budget
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        // Kept in a local, so the click handler returns exactly the string that was shown at that
        // position.
        val names = resources.getStringArray(R.array.budget_bill_names)
        lv_bill_name.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        // The position indexes the same array the adapter shows, so the name returned always
        // matches the row that was tapped.
        lv_bill_name.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("billName", names[position]))
            finish()
        }
    }
}
