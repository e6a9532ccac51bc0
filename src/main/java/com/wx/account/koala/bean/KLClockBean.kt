package com.wx.account.koala.bean

/**
 * A bookkeeping reminder: a time of day, "HH:mm".
 */
data class KLClockBean(var time: String = "")
