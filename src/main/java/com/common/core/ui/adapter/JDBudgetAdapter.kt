/*
 * Binds a month's category budgets: name, budget amount, spent and remaining, with the balance
 * text turning red when overspent.
 */
package com.common.core.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLBudgetBean

/**
 * The month's category budgets: name, budget, spent and balance (red when overspent); tv_edit is a child click.
 */
class JDBudgetAdapter : BaseQuickAdapter<KLBudgetBean, BaseViewHolder>(R.layout.item_budget) {

    init {
        // Registering tv_edit means taps on it reach the adapter's child-click listener rather
        // than the row click.
        addChildClickViewIds(R.id.tv_edit)
    }

    override fun convert(holder: BaseViewHolder, item: KLBudgetBean) {
        holder.setText(R.id.tv_type_name, item.budgetName)
            .setText(R.id.tv_amount, "预算 ${item.budgetAmount}")
            .setText(R.id.tv_balance, "已支出 ${item.expendAmount}  剩余 ${item.budgetBalanceAmount}")
            .setTextColor(R.id.tv_balance, Color.parseColor(if (item.overspendingFlag == true) "#F64C27" else "#383838"))
    }
}
