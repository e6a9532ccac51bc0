/*
 * Binds one category row of the statistics ranking: name, percentage and a signed, coloured
 * amount.
 */
package app.koala.ui.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLBillChartBean

/**
 * The ranking of categories on the statistics chart; billType 1 is income, 2 expense.
 */
class JZBillChartAdapter(var billType: Int) :
    BaseQuickAdapter<KLBillChartBean.TypeStatisticsList, BaseViewHolder>(R.layout.item_bill_chart) {

    override fun convert(holder: BaseViewHolder, item: KLBillChartBean.TypeStatisticsList) {
        holder.setText(R.id.tv_bill_name, item.billName)
            .setText(R.id.tv_proportion, item.percentage)
            .setText(R.id.tv_amount, (if (billType == 1) "+" else "-") + item.billAmount)
            .setTextColorRes(R.id.tv_amount, if (billType == 1) R.color.theme_color else R.color.colorFE5F63)
    }
}
