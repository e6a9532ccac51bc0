/*
 * Lists the bills shown in a chart point's popup, reusing the category-row layout.
 */
package com.wx.account.koala.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLSingleBillBean

/**
 * The largest bills of a chart point, in its popup.
 */
class JDChartMarkerAdapter : BaseQuickAdapter<KLSingleBillBean, BaseViewHolder>(R.layout.item_bill_chart) {

    /**
     * Replaces the popup's rows with list.
     */
    fun 癵鱅籲糴糴鷙蠶(list: List<KLSingleBillBean>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: KLSingleBillBean) {
        holder.setText(R.id.tv_bill_name, item.billName)
            .setText(R.id.tv_proportion, item.billDate)
            .setText(R.id.tv_amount, item.billAmount)
    }
}
