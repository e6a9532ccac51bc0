package com.wx.account.koala.bean

/**
 * EventBus message about the login state: -1 logged out, 1 logged in, otherwise the screen's tag.
 */
class KLFromLoginMsg(var tag: Int)
