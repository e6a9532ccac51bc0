package com.wx.account.koala.adapter

import android.view.View
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.ui.home.KLSearchSection

/**
 * Search results: a header row per day, then the matching bills (row root ll_bill_item).
 */
class KLSearchBillAdapter(data: MutableList<KLSearchSection>) :
    BaseSectionQuickAdapter<KLSearchSection, BaseViewHolder>(R.layout.item_home_day, R.layout.item_search_bill, data) {

    /** Shows the given list. */
    fun 癵鱅籲糴糴鷙蠶(list: MutableList<KLSearchSection>) {
        setList(list)
    }

    /** Adds a footer view below the rows. */
    fun 竈鼕鷙蠶爩癵(view: View) {
        // Footer rows sit below all sections and never reach convert or convertHeader.
        addFooterView(view)
    }

    override fun convertHeader(helper: BaseViewHolder, item: KLSearchSection) {
        helper.setText(R.id.tv_day, item.searchBill?.billDate)
        // Search headers carry no daily totals, so the amount text of the shared day layout is
        // cleared.
        helper.setText(R.id.tv_days_amount, "")
    }

    override fun convert(holder: BaseViewHolder, item: KLSearchSection) {
        // Rows without a book entry are left unbound; the bill rows are drawn the same way as on
        // the home list.
        val bill = item.userAccountBook ?: return
        holder.setBill(bill.billName, bill.remarks, bill.billTypeName, bill.billAmount)
    }
}
