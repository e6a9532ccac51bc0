package com.wx.account.koala.bean

import java.math.BigDecimal

/**
 * A budget to create (no id) or to change (its id): budgetType 1 the month's total, 2 a category named budgetName.
 */
class KLCreateBudgetBean {
    /**
     * Left null to create a budget. Set to the server's id to change one.
     */
    var id: Long? = null
    var budgetAmount: BigDecimal? = null
    var budgetType: Int = 0
    var yearMonthPeriod: String = ""
    var budgetName: String? = null
}
