package com.wx.account.koala.bean

/**
 * EventBus message: 2 the user was refreshed, 11 and 12 an outside login finished.
 */
class KLUserBeanMsg(var tag: Int)
