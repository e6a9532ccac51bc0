package com.wx.account.koala.api

import com.wx.account.koala.bean.KLAgreementBean
import com.wx.account.koala.bean.KLCancelPasswordBean
import com.wx.account.koala.bean.KLChangeNameBean
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.KLSecurityBean
import com.wx.account.koala.bean.KLSetPasswordBean
import com.wx.account.koala.bean.KLUpdateConfigBean
import com.wx.account.koala.bean.KLUpdateRequest
import com.wx.account.koala.bean.KLUserBean
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's server calls: each is POST api/<name>; maps and beans go as the JSON body.
 */
interface KLApiService {

    /** The session's user; with no token the server opens a guest session. */
    @POST("api/getToken")
    suspend fun getToken(@HeaderMap headers: MutableMap<String, String>): KLApiResult<KLUserBean>

    @POST("api/getAgreementConfig")
    suspend fun getAgreementConfig(): KLApiResult<List<KLAgreementBean?>>

    @POST("api/getSMS")
    suspend fun getSMS(@Body map: Map<String, @JvmSuppressWildcards Any>): KLApiResult<Any>

    @POST("api/login")
    suspend fun login(@Body map: Map<String, @JvmSuppressWildcards Any>): KLApiResult<KLUserBean>

    @POST("api/getFeedResult")
    suspend fun getFeedResult(@Body bean: KLFeedbackBean): KLApiResult<String>

    // Account and settings: the user's name, logout, account deletion, privacy password, update check

    @POST("api/putChangeName")
    suspend fun putChangeName(@Body bean: KLChangeNameBean): KLApiResult<Any>

    /** Ends the session; the reply is the guest session that takes its place. */
    @POST("api/outAccount")
    suspend fun outAccount(@Body map: MutableMap<String, String>): KLApiResult<KLUserBean>

    /** Deletes the account of this token. */
    @POST("api/postLogoutAccount")
    suspend fun postLogoutAccount(@Query("value") token: String): KLApiResult<Any>

    @POST("api/getQuerySecurity")
    suspend fun getQuerySecurity(): KLApiResult<KLSecurityBean>

    @POST("api/setPassword")
    suspend fun setPassword(@Body bean: KLSetPasswordBean): KLApiResult<Any>

    @POST("api/cancelPassword")
    suspend fun cancelPassword(@Body bean: KLCancelPasswordBean): KLApiResult<Any>

    /** Sends a reset of the privacy password to the secure phone. */
    @POST("api/resetPrivacyPassword")
    suspend fun resetPrivacyPassword(): KLApiResult<Any>

    @POST("api/getUpdate")
    suspend fun getUpdate(@Body request: KLUpdateRequest): KLApiResult<KLUpdateConfigBean>
}
