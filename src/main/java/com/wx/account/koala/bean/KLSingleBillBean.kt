package com.wx.account.koala.bean

/**
 * One bill of a list; billDate is "yyyy年MM月dd日".
 */
class KLSingleBillBean(
    val id: Long,
    val billTypeName: String,
    val billName: String,
    val billAmount: String,
    val billDate: String,
    val remarks: String?
)
