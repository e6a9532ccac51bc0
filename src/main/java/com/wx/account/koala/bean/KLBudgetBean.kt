package com.wx.account.koala.bean

/**
 * A budget of a month as the server reports it: budgetType 1 is the month's total, 2 a category budget
 * named after a bill name; spent, balance and the balance's share of the budget come with it.
 */
data class KLBudgetBean(
    var id: Long? = null,
    var budgetName: String? = null,
    var budgetAmount: String? = null,
    var budgetType: Int = 0,
    var expendAmount: String = "0",
    var overspendingFlag: Boolean? = null,
    var budgetBalanceAmount: String = "0",
    var budgetBalancePercentage: String? = null
)
