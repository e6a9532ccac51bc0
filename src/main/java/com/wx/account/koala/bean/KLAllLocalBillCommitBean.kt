package com.wx.account.koala.bean

import java.math.BigDecimal

/**
 * Bills sent to the server in one call (postAllLocalBill).
 */
class KLAllLocalBillCommitBean {
    /**
     * The add-bill screen sends a list holding just the one new bill.
     */
    var userAccountBooks: MutableList<UserAccount>? = null

    class UserAccount {
        var billAmount: BigDecimal? = null
        var billDate: String? = null
        var billName: String? = null
        /**
         * 1 income, 2 expense. The local store treats any value but 1 as expense.
         */
        var billType: Int? = null
        var remarks: String? = null
    }
}
