package com.wx.account.koala.bean.base

/**
 * A request's outcome: Success with the reply's data, or Error with the cause.
 */
sealed class KLResultData<out T> {

    /**
     * Success may still hold null data, so read it with a null check.
     */
    data class Success<out T>(val data: T?) : KLResultData<T>()

    data class Error(val exception: Exception) : KLResultData<Nothing>()
}
