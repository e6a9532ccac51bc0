package com.wx.account.koala.util

import com.wx.account.koala.bean.base.KLResultData

/**
 * Runs a request and turns any exception it throws into KLResultData.Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> KLResultData<T>): KLResultData<T> {
    return try {
        // Only Exception is turned into Error; other Throwables still propagate.
        call()
    } catch (e: Exception) {
        KLResultData.Error(e)
    }
}
