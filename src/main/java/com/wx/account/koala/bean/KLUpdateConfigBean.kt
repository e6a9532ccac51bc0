package com.wx.account.koala.bean

/**
 * A remote config entry: its value as JSON text and its status (1 = in force).
 */
class KLUpdateConfigBean(var configValue: String? = null, var status: Int = 0)
