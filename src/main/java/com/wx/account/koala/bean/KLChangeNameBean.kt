package com.wx.account.koala.bean

/**
 * The new nickname of the account.
 */
class KLChangeNameBean(var nickname: String = "")
