/*
 * Carries a non-200 API status code and its message; thrown by KLApiResult.apiData.
 */
package com.wx.account.koala.api

class KLApiException(var code: Int, override var message: String) : RuntimeException()
