package com.wx.account.koala.bean

/**
 * The account's privacy settings: its 4-digit password (empty when off) and its secure phone.
 */
class KLSecurityBean(var privacyPassword: String = "", var secureMobile: String = "")
