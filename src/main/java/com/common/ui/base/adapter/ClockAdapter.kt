/*
 * Lists the bookkeeping reminder times, one time string per row.
 */
package com.common.ui.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLClockBean

/**
 * The bookkeeping reminder times.
 */
class ClockAdapter : BaseQuickAdapter<KLClockBean, BaseViewHolder>(R.layout.item_clock) {

    override fun convert(holder: BaseViewHolder, item: KLClockBean) {
        holder.setText(R.id.tv_time, item.time)
    }

    /** Shows these times. */
    fun 鱅簾颱齇爩齇鷙竈(timeList: ArrayList<KLClockBean>) {
        // Replaces the whole list with timeList and redraws it.
        setList(timeList)
    }
}
