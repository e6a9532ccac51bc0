package com.wx.account.koala.bean

/**
 * A new 4-digit privacy password and its second entry.
 */
class KLSetPasswordBean(var confirmPrivacyPassword: String = "", var privacyPassword: String = "")
