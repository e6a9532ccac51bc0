package com.wx.account.koala.bean

/**
 * The privacy password being switched off.
 */
class KLCancelPasswordBean(var privacyPassword: String = "")
