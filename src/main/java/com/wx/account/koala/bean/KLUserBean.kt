package com.wx.account.koala.bean

/**
 * The account: a guest has an empty phoneNumber.
 */
data class KLUserBean(
    val id: Long = 0,
    val token: String = "",
    val phoneNumber: String = "",
    val nickname: String? = null,
    val headPicture: String = ""
)
