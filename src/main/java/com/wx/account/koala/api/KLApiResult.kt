/*
 * Generic response envelope: apiData returns data, possibly null, when code is 200, and otherwise
 * throws KLApiException.
 */
package com.wx.account.koala.api

data class KLApiResult<T> (val code : Int, val message : String, var data : T?) {

    fun apiData() : T? {
        if (code != 200)
            throw KLApiException(code,message)
        else
            return  data
    }
}
