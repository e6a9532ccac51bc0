package com.wx.account.koala.bean

/**
 * The account: a guest has an empty phoneNumber.
 */
data class KLUserBean(
    var id: Long = 0,
    var token: String = "",
    var phoneNumber: String = "",
    var nickname: String? = null,
    var headPicture: String? = null
)
