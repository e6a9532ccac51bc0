package com.wx.account.koala.bean

/**
 * One agreement link: type 1 privacy, 2 user agreement, 7 SDK list, 8 detailed list.
 */
data class KLAgreementBean(var protocolType: Int = 0, var protocolUrl: String = "")
