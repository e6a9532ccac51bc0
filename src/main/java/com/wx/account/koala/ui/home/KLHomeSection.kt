/*
 * Wraps one entry of a sectioned bill list: either a header built from a day's bill detail, or a
 * row built from one account-book item, with the other field left null.
 */
package com.wx.account.koala.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.wx.account.koala.bean.KLHomeBillBean

class KLHomeSection : SectionEntity {
    var dailyBillDetail : KLHomeBillBean.DailyBillDetail? = null
    var userAccountBook : KLHomeBillBean.DailyBillDetail.UserAccountBook? = null
    override var isHeader: Boolean = false

    constructor(header: Boolean,dailyBillDetail : KLHomeBillBean.DailyBillDetail) {
        isHeader = header
        this.dailyBillDetail = dailyBillDetail
    }

    constructor(userAccountBook : KLHomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook= userAccountBook

    }
}
