package com.wx.account.koala.bean

/**
 * A feedback message: its kind, the text and a phone to reply to.
 */
data class KLFeedbackBean(var feedbackType: String = "", var content: String = "", var phone: String = "")
