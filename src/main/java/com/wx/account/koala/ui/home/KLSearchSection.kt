package com.wx.account.koala.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.wx.account.koala.bean.KLSearchBillBean

/**
 * A search row: a day header, or one bill of that day.
 */
class KLSearchSection : SectionEntity {
    var searchBill: KLSearchBillBean? = null
    var userAccountBook: KLSearchBillBean.UserAccountBook? = null
    /**
     * True only from the first constructor. Headers carry searchBill, and bill rows carry
     * userAccountBook.
     */
    override var isHeader: Boolean = false

    constructor(header: Boolean, searchBill: KLSearchBillBean) {
        isHeader = header
        this.searchBill = searchBill
    }

    constructor(userAccountBook: KLSearchBillBean.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
