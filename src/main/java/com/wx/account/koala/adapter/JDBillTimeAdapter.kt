/*
 * Binds the week, month or year labels on the chart's period strip. The row whose adapter position
 * equals selectedPosition gets white text on chenfen_sel_bg; the others get font_333 on white.
 */
package com.wx.account.koala.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLBillTimeBean

/**
 * The weeks, months or years to choose on the charts; the selected one is highlighted.
 */
class JDBillTimeAdapter : BaseQuickAdapter<KLBillTimeBean.InfoBean, BaseViewHolder>(R.layout.item_bill_time) {

    /**
     * Defaults to 0, so the first period is highlighted until a caller chooses another.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(position: Int) {
        // Only stores the position. Rows are restyled on their next bind, so the caller must
        // notify the adapter to see the change.
        selectedPosition = position
    }

    /**
     * Does the same as setSelectedPosition.
     */
    fun selectPosition(position: Int) = setSelectedPosition(position)

    /**
     * Replaces the rows; a null list is passed straight to setList.
     */
    fun 癵鱅籲糴糴鷙蠶(list: List<KLBillTimeBean.InfoBean>?) = setList(list)

    override fun convert(holder: BaseViewHolder, item: KLBillTimeBean.InfoBean) {
        val selected = holder.bindingAdapterPosition == selectedPosition
        holder.setText(R.id.tv_time, item.indexName)
            .setTextColorRes(R.id.tv_time, if (selected) R.color.white else R.color.font_333)
            .setBackgroundResource(R.id.tv_time, if (selected) R.drawable.chenfen_sel_bg else R.color.white)
    }
}
