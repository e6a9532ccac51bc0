/*
 * Resolves the API base URL from a flag constant.
 */
package com.wx.account.koala.api

const val NEW_URL = 1
const val IS_DEBUG = false
const val newUrl = "https://app-api.service.example/"
const val debugUrl = "https://t-app-api.service.example/"
fun getHost(flag: Int): String {
    lateinit var host: String
    // Only NEW_URL assigns host; any other flag throws when host is read on return.
    when (flag) {
        NEW_URL -> host = newUrl
    }
    return host
}
