package com.wx.account.koala.bean

/**
 * Asks for one remote config entry (configKey) of this app and install channel.
 */
class KLUpdateRequest(var appSource: String = "", var channelName: String = "", var configKey: String = "")
