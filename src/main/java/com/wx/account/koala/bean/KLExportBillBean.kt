package com.wx.account.koala.bean

/**
 * One exported bill; billDate is "yyyy-MM-dd".
 */
class KLExportBillBean(
    val billAmount: Double,
    val billTypeName: String,
    val billName: String,
    val billDate: String,
    val remarks: String?
)
