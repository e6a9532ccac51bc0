package com.wx.account.koala.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.ui.home.KLHomeSection

/**
 * The home month's list: a header row per day (date, the day's income and expense), then that
 * day's bills; a bill row's root is ll_message.
 */
class KLHomeMonthBillAdapter(data: MutableList<KLHomeSection>) :
    BaseSectionQuickAdapter<KLHomeSection, BaseViewHolder>(R.layout.item_home_day, R.layout.item_home_bill, data) {

    override fun convertHeader(helper: BaseViewHolder, item: KLHomeSection) {
        val day = item.dailyBillDetail ?: return
        helper.setText(R.id.tv_day, day.billDate)
        helper.setText(R.id.tv_days_amount, "收入 ${day.incomeAmount}  支出 ${day.expenditureAmount}")
    }

    override fun convert(holder: BaseViewHolder, item: KLHomeSection) {
        val bill = item.userAccountBook ?: return
        holder.setText(R.id.tv_bill_name, bill.billName)
        holder.setText(R.id.tv_remarks, bill.remarks)
        val sign = if (bill.billTypeName == "收入") "+" else "-"
        holder.setText(R.id.tv_amount, sign + bill.billAmount)
    }
}
