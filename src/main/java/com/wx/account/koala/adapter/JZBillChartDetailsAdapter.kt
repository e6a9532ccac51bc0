/*
 * Lists a category's bills, each with its percentage of the period total set through
 * setTotalAmount. The total must be set before the rows bind, because convert reads it on every
 * bind. Amounts are signed and coloured by billType as on the chart ranking.
 */
package com.wx.account.koala.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLSingleBillBean
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The bills of a category, each with its share of the period's total; billType 1 is income, 2 expense.
 */
class JZBillChartDetailsAdapter(private val billType: Int) :
    BaseQuickAdapter<KLSingleBillBean, BaseViewHolder>(R.layout.item_bill_chart) {

    /**
     * Stays zero until set, and a zero total makes every share 0.
     */
    private var totalAmount = BigDecimal.ZERO

    fun setTotalAmount(totalAmount: BigDecimal) {
        this.totalAmount = totalAmount
    }

    /**
     * Adds view as a header above the bills.
     */
    fun 竈鼕鷙蠶爩癵(view: View) = addHeaderView(view)

    /**
     * Replaces the rows with list.
     */
    fun 癵鱅籲糴糴鷙蠶(list: MutableList<KLSingleBillBean>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: KLSingleBillBean) {
        // billAmount is parsed as a decimal, so it must hold a number.
        val amount = BigDecimal(item.billAmount)
        // The share is amount × 100 / total, rounded half-up to 2 places. For example, 30 of a 120
        // total gives 25.00, shown as "25.00%". A zero total skips the division, which would
        // otherwise throw.
        val share = if (totalAmount.signum() == 0) BigDecimal.ZERO
        else amount.multiply(BigDecimal(100)).divide(totalAmount, 2, RoundingMode.HALF_UP)
        // A null remark becomes empty, leaving the date followed by a space.
        holder.setText(R.id.tv_bill_name, item.billDate + " " + (item.remarks ?: ""))
            .setText(R.id.tv_proportion, "$share%")
            .setText(R.id.tv_amount, (if (billType == 1) "+" else "-") + item.billAmount)
            .setTextColorRes(R.id.tv_amount, if (billType == 1) R.color.theme_color else R.color.colorFE5F63)
    }
}
