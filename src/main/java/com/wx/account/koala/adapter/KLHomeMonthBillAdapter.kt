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
        // Header rows without day data are left unbound.
        val day = item.dailyBillDetail ?: return
        helper.setText(R.id.tv_day, day.billDate)
        helper.setText(R.id.tv_days_amount, "收入 ${day.incomeAmount}  支出 ${day.expenditureAmount}")
    }

    override fun convert(holder: BaseViewHolder, item: KLHomeSection) {
        // Bill rows without a book entry are left unbound.
        val bill = item.userAccountBook ?: return
        holder.setBill(bill.billName, bill.remarks, bill.billTypeName, bill.billAmount)
    }
}

/** A bill row: its name, remark and amount, signed + for income ("收入") and - otherwise. */
fun BaseViewHolder.setBill(billName: String?, remarks: String?, billTypeName: String, billAmount: String) {
    setText(R.id.tv_bill_name, billName)
    setText(R.id.tv_remarks, remarks)
    // Only the exact type name "收入" counts as income; every other name, empty included, gets a
    // minus.
    setText(R.id.tv_amount, (if (billTypeName == "收入") "+" else "-") + billAmount)
}
